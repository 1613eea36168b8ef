/*
 * Builds a shaded two-column strip with a profile icon on the left and stacked name, detail and
 * license labels on the right, and refreshes them from a ProfileInfo. Every widget in the strip
 * gets the same mouse listener, so a click anywhere on the strip reaches the caller. updateProfile
 * chooses the license text, shows or hides the name and detail rows according to sign-in state,
 * and fits the detail line to the available width later on the UI thread. applyColors restyles the
 * whole strip, and setVisible shows or collapses it.
 */
package t3.utils.gui.preferences2;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.common.license.License;
import t3.utils.Inflector;
import t3.utils.gui.FontUtils;
import t3.utils.gui.ResourceKeys;
import t3.utils.gui.license.ProfileInfo;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.UiThread;

public class ProfilePanel {
    private Composite container;
    private MouseListener listener;
    private Label nameLabel;
    private Label detailLabel;
    private Label licenseLabel;
    /**
     * Taken from the theme, with a light grey used when the theme has no value for the key.
     */
    private final Color backgroundColor = Theme.getColor("alternate-background", new RGB(0xe3, 0xe3, 0xe3));
    /**
     * Formats the text shown when the profile has exactly one license.
     */
    private LicenseTextVisitor licenseFormatter = new LicenseTextVisitor(this);

    public ProfilePanel(Composite parent, MouseListener listener) {
        this.listener = listener;
        // Widgets are created here so that every label exists before updateProfile is called.
        buildUi(parent);
    }

    private void buildUi(Composite parent) {
        container = new PlainComposite(parent, SWT.NONE);
        // Two columns: the icon and the info block.
        container.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(10, 0).spacing(15, 10).build());
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        container.setBackground(backgroundColor);

        Label iconLabel = new Label(container, SWT.NONE);
        iconLabel.setImage(IconLoader.getImage(IconName.Profile));
        // Aligned to the top so the icon stays level with the name when the text wraps to more
        // lines.
        iconLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).build());

        Composite infoComposite = new Composite(container, SWT.NONE);
        infoComposite.setLayout(LayoutBuilder.fillDefaults().margins(0, 5).build());
        infoComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        nameLabel = new Label(infoComposite, SWT.WRAP);
        nameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        nameLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        Composite labelComposite = new Composite(infoComposite, SWT.NONE);
        labelComposite.setLayout(LayoutBuilder.fillDefaults().margins(0, 3).spacing(0, 0).build());
        labelComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        detailLabel = new Label(labelComposite, SWT.NONE);
        detailLabel.setFont(FontUtils.get(ResourceKeys.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));
        detailLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        licenseLabel = new Label(labelComposite, SWT.NONE);
        licenseLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        licenseLabel.setFont(FontUtils.get(ResourceKeys.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));

        // Mouse events go to the widget under the pointer, not to its parent, so the listener is
        // attached to each widget to make the whole strip clickable.
        container.addMouseListener(listener);
        iconLabel.addMouseListener(listener);
        infoComposite.addMouseListener(listener);
        nameLabel.addMouseListener(listener);
        labelComposite.addMouseListener(listener);
        detailLabel.addMouseListener(listener);
        licenseLabel.addMouseListener(listener);
    }

    public void updateProfile(ProfileInfo profile) {
        String name = profile.getFullName();
        String userDetails = profile.getDetails();
        List licenses = profile.getLicenses();
        String licenseText;

        // Zero licenses gives "No license", one gives the visitor's text, and more gives the count
        // followed by Inflector's plural of "active license" (for 3, "3 " plus that plural).
        if (licenses.isEmpty()) {
            licenseText = "No license";
        } else if (licenses.size() == 1) {
            licenseText = (String) ((License) licenses.get(0)).accept(licenseFormatter);
        } else {
            licenseText = licenses.size() + " " + Inflector.pluralize("active license", licenses.size());
        }

        if (profile.isSignedIn()) {
            // A signed-in profile with no name hides and excludes the name row so no blank line
            // remains.
            if (Strings.isNullOrEmpty(name)) {
                nameLabel.setVisible(false);
                ((GridData) nameLabel.getLayoutData()).exclude = true;
            } else {
                nameLabel.setText(name);
                nameLabel.setVisible(true);
                ((GridData) nameLabel.getLayoutData()).exclude = false;
            }

            detailLabel.setVisible(true);
            ((GridData) detailLabel.getLayoutData()).exclude = false;

            // Runs later on the UI thread, so the width it reads is whatever the detail label's
            // parent has at that time.
            UiThread.asyncExec(detailLabel, () -> {
                Point parentSize = detailLabel.getParent().getSize();
                GC gc = new GC(detailLabel);
                String displayText = userDetails;
                boolean truncated = false;

                // Shorten the text until it fits the parent's width together with an ellipsis
                while (parentSize.x > 0 && !StringUtils.isEmpty(displayText)
                        && gc.textExtent(displayText + "...").x > parentSize.x - 5) {
                    // Removes one trailing character at a time until the text plus "..." fits
                    // within the parent width less 5 pixels. Measuring is skipped when the width
                    // is 0, and the loop stops once the text is empty. With a 100-pixel parent,
                    // the text shrinks until its extent with "..." is at most 95.
                    displayText = StringUtils.chop(displayText);
                    truncated = true;
                }
                // A GC holds a native resource, so it must be disposed once measuring is done.
                gc.dispose();

                // The full text goes in the tooltip only when it was cut; otherwise the tooltip is
                // cleared so none is left from an earlier profile.
                if (truncated) {
                    displayText = displayText + "...";
                    detailLabel.setToolTipText(userDetails);
                } else {
                    detailLabel.setToolTipText("");
                }

                detailLabel.setText(displayText);
            });
        } else {
            // Signed out: a fixed generic name is shown and the detail row is hidden and excluded.
            nameLabel.setText("Studio 3T User");
            nameLabel.setVisible(true);
            ((GridData) nameLabel.getLayoutData()).exclude = false;
            detailLabel.setVisible(false);
            ((GridData) detailLabel.getLayoutData()).exclude = true;
        }

        // The license text is set in both the signed-in and signed-out cases.
        licenseLabel.setText(licenseText);
        // Requested so the changed exclude flags and texts take effect in the layout.
        nameLabel.requestLayout();
        detailLabel.requestLayout();
    }

    public void applyColors(Color background, Color foreground) {
        // Pops from the head and appends children at the tail, so the container and all its
        // descendants are restyled breadth-first.
        Deque controlStack = new ArrayDeque();
        controlStack.add(container);

        while (!controlStack.isEmpty()) {
            Control control = (Control) controlStack.pop();
            control.setBackground(background);
            control.setForeground(foreground);

            if (control instanceof Composite) {
                controlStack.addAll(Arrays.asList(((Composite) control).getChildren()));
            }
        }
    }

    /**
     * Excluding the container lets the parent's grid hand its space to sibling widgets the next
     * time it lays out.
     */
    public void setVisible(boolean visible) {
        container.setVisible(visible);
        ((GridData) container.getLayoutData()).exclude = !visible;
    }
}
