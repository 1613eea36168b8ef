/*
 * Builds and manages the UI for choosing where one tool's executable comes from. The panel offers
 * three radio options: the bundled copy, the one found on PATH, or a custom path typed in or
 * browsed for. The constructor builds the widgets at once, and the listener classes call back into
 * setCustomPathEnabled and the package-visible fields. selectTool turns a MongoTool into radio and
 * field state, and getTool turns the current state back into a MongoTool.
 */
package t3.utils.connman.tools;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.AccessChecker;
import t3.utils.OsUtils;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.mongotools.BundledTool;
import t3.utils.mongotools.LicenseAction;
import t3.utils.mongotools.MaskableField;
import t3.utils.mongotools.MongoTool;
import t3.utils.mongotools.MongoTools;
import t3.utils.mongotools.SystemPathTool;
import t3.utils.swt.ControlFactories;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class ToolPanel {

    private final String toolName;
    private Composite root;
    private Button bundledButton;
    /**
     * Package-visible so that BrowseExecutableListener can switch the selection after a file is
     * picked.
     */
    Button systemPathButton;
    Button customPathButton;
    private ToolBar customToolBar;
    private ToolItem browseItem;
    private Composite customPathPanel;
    /**
     * Holds the custom path; enabled only while the custom option is active.
     */
    Text customPathText;

    /**
     * Creates a new panel builder for the given tool.
     *
     * @param parent the parent
     * @param toolName the tool name
     * @throws RuntimeException if toolName is null or empty
     */
    protected ToolPanel(final Composite parent, final String toolName) {
        // The name is checked before build, because every label and the bundled check use it.
        if (Strings.isNullOrEmpty(toolName)) {
            throw new RuntimeException("toolName cannot be null or empty");
        }
        this.toolName = toolName;
        build(parent);
    }

    /**
     * Builds the panel UI.
     *
     * @param parent the parent composite
     * @return the composite root.
     */
    public Composite build(final Composite parent) {
        root = new Composite(parent, SWT.NONE);
        root.setLayout(LayoutBuilder.fillDefaults().spacing(-1, 0).create());
        root.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Composite titlePanel = new Composite(root, SWT.NONE);
        titlePanel.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).create());
        titlePanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        Label title = new Label(titlePanel, SWT.NONE);
        // The first letter is upper-cased for the title; for example, "mongodump" becomes
        // "Mongodump".
        title.setText(StringUtils.capitalize(toolName));
        title.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));

        //option controls
        Composite buttonPanel = new Composite(root, SWT.NONE);
        // Two columns, so the bundled radio can sit beside an info button when the tool is not
        // bundled; all other rows span both columns.
        buttonPanel.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).spacing(5, 5).numColumns(2).create());
        buttonPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        bundledButton = new Button(buttonPanel, SWT.RADIO);
        // The label starts without a version; setBundledVersion fills one in later.
        bundledButton.setText(bundledLabel(null));
        bundledButton.addSelectionListener(new DefaultOptionListener(this));
        final boolean toolBundled = MongoTools.isBundled(toolName);

        // If the tool is not bundled, the radio is disabled and takes only the first column, and
        // an info toolbar fills the second.
        if (!toolBundled) {
            bundledButton.setEnabled(false);
            bundledButton.setLayoutData(GridDataBuilder.swtDefaults().create());
            ToolBar bundlerInfobar = (ToolBar) ControlFactories.TOOL_BAR.create(buttonPanel);
            bundlerInfobar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).create());
            ToolItem bundledInfoTi = new ToolItem(bundlerInfobar, SWT.PUSH);
            bundledInfoTi.setImage(IconLoader.getImage(IconName.Info));
            bundledInfoTi.addSelectionListener(new InfoToolListener(this, buttonPanel, bundlerInfobar));
        } else {
            bundledButton.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
        }

        systemPathButton = new Button(buttonPanel, SWT.RADIO);
        systemPathButton.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
        systemPathButton.setText(
                "Use the '" + toolName + "' executable found on the 'PATH' environment variable");
        systemPathButton.addSelectionListener(new SystemPathListener(this));

        customPathButton = new Button(buttonPanel, SWT.RADIO);
        customPathButton.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
        customPathButton.setText(
                "Use the following '" + toolName + "' executable:");

        customPathPanel = new Composite(buttonPanel, SWT.NONE);
        customPathPanel.setLayout(
                LayoutBuilder.swtDefaults()
                        .numColumns(2)
                        .margins(
                                0,
                                0)
                        .create());
        customPathPanel.setLayoutData(GridDataBuilder.swtDefaults()
                .span(2, 1)
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .create());
        customPathText = (Text) ControlFactories.TEXT.create(customPathPanel);
        customPathText.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .create());
        // The path field and browse toolbar start disabled and are enabled only through
        // setCustomPathEnabled.
        customPathText.setEnabled(false);
        customPathButton.addSelectionListener(new CustomPathListener(this));

        //tool bar
        customToolBar = (ToolBar) ControlFactories.TOOL_BAR.create(customPathPanel);
        customToolBar.setLayoutData(GridDataBuilder.fillDefaults().create());
        browseItem = new ToolItem(customToolBar, SWT.PUSH);
        browseItem.setImage(IconLoader.getImage(IconName.FilePicker));
        // The listener gets the outer parent, so the file dialog opens on that composite's shell.
        browseItem.addSelectionListener(new BrowseExecutableListener(this, parent));
        customToolBar.setEnabled(false);

        return root;
    }

    private String bundledLabel(final String version) {
        // With null or empty input the version part is left out. For example, version "1.2" gives
        // "Use the 'mongodump' executable (ver. 1.2) bundled with" followed by the edition name.
        return "Use the '" + toolName + "' executable "
                + (Strings.isNullOrEmpty(version) ? "" : "(ver. "
                + version + ") ")
                + "bundled with " + AccessChecker.getEditionName();
    }

    /**
     * Sets the version string for the bundled tool.
     *
     * @param version the version, may be null
     */
    public void setBundledVersion(final String version) {
        // This method is reached through an asynchronous UI task after background detection, by
        // which time the panel may already be disposed.
        if (bundledButton.isDisposed() || root.isDisposed()) {
            return;
        }
        bundledButton.setText(bundledLabel(version));
        // A full layout is needed because the label's length changes.
        root.layout(true, true);
    }

    final void setCustomPathEnabled(final boolean enabled) {
        customPathText.setEnabled(enabled);
        customToolBar.setEnabled(enabled);
        // ToolItem.isEnabled also depends on its toolbar, so the check must come after the
        // toolbar's state has been set.
        if (OsUtils.isLinux()) {
            // on Linux, show a grayed image while the browse item is disabled
            if (!browseItem.isEnabled() && browseItem.getImage() != null) {
                browseItem.setImage(ControlFactories.disabledImage(browseItem.getImage()));
            } else {
                browseItem.setImage(IconLoader.getImage(IconName.FilePicker));
            }
        }
    }

    /**
     * Selects the tool
     *
     * @param tool the tool to select
     */
    public void selectTool(final MongoTool tool) {
        // All options are cleared and the custom field is disabled first, so that only the branch
        // below decides the final state.
        bundledButton.setSelection(false);
        systemPathButton.setSelection(false);
        customPathButton.setSelection(false);
        setCustomPathEnabled(false);
        if (tool instanceof BundledTool) {
            bundledButton.setSelection(true);
        } else if (tool instanceof SystemPathTool) {
            systemPathButton.setSelection(true);
        } else if (tool instanceof MaskableField) {
            customPathButton.setSelection(true);
            setCustomPathEnabled(true);
            customPathText.setText(tool.getPath());

        } else {
            bundledButton.setSelection(true);
        }
    }

    /**
     * The radios are checked in order bundled, system PATH, custom; the mode affects only the
     * bundled case. The result is null when no option is selected, as after reset.
     */
    MongoTool getTool(final LicenseAction mode) {
        if (bundledButton.getSelection()) {
            return MongoTools.bundled(toolName, mode);
        } else if (systemPathButton.getSelection()) {
            return MongoTools.fromPath(toolName);
        } else if (customPathButton.getSelection()) {
            return MongoTools.custom(toolName, customPathText.getText());
        }
        return null;
    }

    static ToolPanel createDumpPanel(final Composite parent) {
        return new ToolPanel(parent, "mongodump");
    }

    static ToolPanel createRestorePanel(final Composite parent) {
        return new ToolPanel(parent, "mongorestore");
    }

    public void setEnabled(final boolean enable) {
        final boolean toolBundled = MongoTools.isBundled(toolName);
        // The bundled option is enabled only when enable is true and the tool is bundled.
        bundledButton.setEnabled(toolBundled && enable);
        customPathButton.setEnabled(enable);
        // The path field and browse button are enabled only if the custom option is also selected.
        setCustomPathEnabled(customPathButton.getSelection() && enable);
        systemPathButton.setEnabled(enable);

    }

    /**
     * Leaves no option selected and clears the custom path, so getTool returns null afterwards.
     */
    public void reset() {
        bundledButton.setSelection(false);
        systemPathButton.setSelection(false);
        customPathButton.setSelection(false);
        customPathText.setText("");
        bundledButton.setSelection(false);
        setCustomPathEnabled(false);
    }
}
