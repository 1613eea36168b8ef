/*
 * Builds a preference page with a wrapping description and, below it, one clickable link for each
 * child node; clicking a link passes that node to the onSelect callback. The description and each
 * link are registered for search as a (text, widget) pair through addSearchable. The JDBC drivers
 * link is an exception when a deferred runner is supplied. Its visibility and searchability then
 * follow AccessChecker's restricted flag, checked once while the page is built and again each time
 * the runner runs the Runnable it was handed.
 */
package t3.utils.gui.preferences2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.AccessChecker;
import t3.utils.gui.preferences.PreferencePage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class CategoryPage extends PreferencePage {
   private String description;
   /**
    * Filled with addAll in the constructor, so the links reflect the list's elements as they were
    * at construction, not later changes to the caller's list.
    */
   private List nodes = new ArrayList();
   /**
    * Package-private so NodeSelectionListener can call it with the node whose link was clicked.
    */
   Consumer onSelect;
   /**
    * May be null, in which case no link gets restriction-based visibility tracking.
    */
   private Consumer deferredRunner;

   public CategoryPage(Composite cont, String description, Consumer onSelect, List nodes) {
      // A null runner sends the JDBC drivers link down the ordinary path, so it is always shown
      // and searchable like the other links.
      this(cont, description, onSelect, nodes, (Consumer)null);
   }

   public CategoryPage(Composite cont, String description, Consumer onSelect, List nodes, Consumer deferredRunner) {
      super(cont);
      this.description = description;
      this.nodes.addAll(nodes);
      this.onSelect = onSelect;
      this.deferredRunner = deferredRunner;
   }

   @Override
   protected void createContents(Composite parent) {
      this.pageComposite = new Composite(parent, SWT.NONE);
      this.pageComposite.setLayout(LayoutBuilder.swtDefaults().margins(20, 10).spacing(25, 0).build());
      this.pageComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).build());
      Composite descriptionComp = new Composite(this.pageComposite, SWT.NONE);
      descriptionComp.setLayout(LayoutBuilder.swtDefaults().spacing(5, 5).build());
      descriptionComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).build());
      // The description label is created inside the supplier, which returns the description text
      // paired with that label so search can match the text and find the widget.
      this.addSearchable(() -> {
         // Long descriptions wrap.
         Label descriptionLabel = new Label(descriptionComp, SWT.WRAP);
         descriptionLabel.setText(this.description);
         descriptionLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).build());
         return new Pair(this.description, descriptionLabel);
      });
      Composite content = new Composite(this.pageComposite, SWT.NONE);
      content.setLayout(LayoutBuilder.swtDefaults().margins(5, 5).spacing(5, 5).build());
      // Grabs vertical space only, so the link column is not stretched to the page width.
      content.setLayoutData(GridDataBuilder.fillDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).build());

      for (PreferenceNode node : (List<PreferenceNode>) this.nodes) {
         Link link = new Link(content, SWT.NONE);
         String label = node.getName();
         // The category name serves as both the href and the visible text, so "Network" becomes <a
         // href="Network">Network</a>.
         String htmlEncodedText = "<a href=\"" + label + "\">" + label + "</a>";
         link.setText(htmlEncodedText);
         link.setLayoutData(GridDataBuilder.fillDefaults().build());
         // This same pair is captured by every supplier created for this link, in both the add and
         // remove paths.
         Pair labelWithWidget = new Pair(label, link);
         link.addSelectionListener(new NodeSelectionListener(this, node));
         // The JDBC drivers link is re-evaluated each time the deferred runner fires
         if (this.deferredRunner != null && SettingsCategory.JDBC_DRIVERS.getCategoryName().equals(node.getName())) {
            this.deferredRunner.accept((Runnable)(() -> {
               this.updateLinkVisibility(labelWithWidget, link);
            }));
            // Applied once now so the link starts in the correct state before the runner ever
            // fires.
            this.updateLinkVisibility(labelWithWidget, link);
         } else {
            this.addSearchable(() -> {
               return labelWithWidget;
            });
         }
      }

      new Link(content, SWT.NONE);
   }

   /**
    * Shows or hides one link according to the current restricted flag and updates its search
    * registration to match; pageComposite must already be set, so this runs only after
    * createContents has started.
    */
   private void updateLinkVisibility(Pair labelWithWidget, Link link) {
      boolean isDisabled = AccessChecker.getInstance().isRestricted();
      if (isDisabled) {
         this.removeSearchable(() -> {
            return labelWithWidget;
         });
      } else {
         this.addSearchable(() -> {
            return labelWithWidget;
         });
      }

      ((GridData)link.getLayoutData()).exclude = isDisabled;
      link.setVisible(!isDisabled);
      // Lays out all nested children so the change in row count is reflected at once.
      this.pageComposite.layout(true, true);
   }

   @Override
   protected void doRefresh() {
   }

   @Override
   public void refresh() {
      // Delegates to doRefresh, which does nothing here because the page holds no values to
      // reload.
      this.doRefresh();
   }
}
