/*
 * Hosts the restore and dump tool panels, stacked with a separator between them. Once the layout
 * is built, the constructor starts a background thread that detects the versions of the bundled
 * tools for the DEFAULT licensing action. The results are then posted to the UI thread, where they
 * are written into each panel's bundled-option label. Callers read and set the chosen tools
 * through the panels, and every tool is built using that same fixed DEFAULT mode.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.commands.MongoDumpCommand;
import t3.commands.MongoRestoreCommand;
import t3.utils.NamedThread;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.mongotools.LicenseAction;
import t3.utils.mongotools.MongoTool;
import t3.utils.mongotools.MongoTools;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.PageLayout;
import t3.utils.swt.UiThread;

/**
 * Container for tools UI segments.
 *
 */
public class MongoToolsContainer extends Composite {

    /**
     * Fixed licensing action used for version detection and for building tools in the getters;
     * nothing in this class reassigns it.
     */
    private final LicenseAction defaultMode = LicenseAction.DEFAULT;

    private PageLayout pageLayout;

    private ToolPanel restorePanel, dumpPanel;

    public MongoToolsContainer(Composite parent) {
        super(parent, SWT.NONE);
        // The layout must exist before detection starts, because the asynchronous callback writes
        // to restorePanel and dumpPanel, which buildLayout assigns.
        buildLayout();
        updateVersions(defaultMode);
    }

    /**
     * Detects the version strings for each tool.
     *
     * @param laction the detection will be based on this licensing action
     */
    private VersionPair detectVersions(LicenseAction laction) {
        // Each version stays null if its detection throws.
        MongoToolVersion dumpVersion = null;
        MongoToolVersion restoreVersion = null;

        // Each tool is probed in its own try block, so a failure for mongodump still lets
        // mongorestore be detected, and the other way round. Exceptions are logged only at debug
        // level.
        try {
            final MongoTool dump = MongoTools.bundled("mongodump",
                    laction);
            dumpVersion = MongoDumpCommand.of(dump.getExecutable(),
                    dump.getVersionString()).getVersion();
        } catch (Exception ex) {
            Logger.debug(ex);
        }

        try {
            final MongoTool restore = MongoTools.bundled("mongorestore",
                    laction);
            restoreVersion = MongoRestoreCommand.of(restore.getExecutable(),
                    restore.getVersionString()).getVersion();
        } catch (Exception ex) {
            Logger.debug(ex);
        }

        // The constructor takes the restore version first and the dump version second.
        return new VersionPair(restoreVersion, dumpVersion);
    }

    private void updateVersions(LicenseAction action) {
        // Detection runs on a separate named thread, and the widget updates are posted back with
        // UiThread.asyncExec.
        final Thread vdt = new NamedThread(() -> {
            final VersionPair versions = detectVersions(action);
            UiThread.asyncExec(() -> {
                // A null version is passed through, so the label keeps its text without a version
                // part.
                restorePanel.setBundledVersion(versions.restoreTool == null
                        ? null : versions.restoreTool.toFullString());
                dumpPanel.setBundledVersion(versions.dumpTool == null
                        ? null : versions.dumpTool.toFullString());
            });
        }, "MongoToolsContainer::updateVersions");
        vdt.start();
    }

    private void buildLayout() {
        setLayout(LayoutBuilder.fillDefaults().spacing(-1, 10).create());
        setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Creation order sets the visual order: restore panel, separator, then dump panel.
        restorePanel = ToolPanel.createRestorePanel(this);
        //spacer
        final Composite spacer = new Composite(this, SWT.NONE);
        spacer.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).extendedMargins(0, 0, 10, 0).create());
        spacer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        UiThread.addSeparator(spacer);
        dumpPanel = ToolPanel.createDumpPanel(this);

    }

    /**
     * Called when the licensing mode changes; does nothing here.
     *
     * @param mode the new mode
     */
    public void onModeChanged(LicenseAction mode) {
    }

    /**
     * Returns the current licensed action
     *
     * @return the current licensed action
     */
    public LicenseAction getDefaultMode() {
        return defaultMode;
    }

    public void setRestoreTool(MongoTool rtool) {
        restorePanel.selectTool(rtool);
    }

    public void setDumpTool(MongoTool dtool) {
        dumpPanel.selectTool(dtool);
    }

    /**
     * Returns the currently selected dump tool.
     *
     * @return the currently selected dump tool.
     */
    public MongoTool getDumpTool() {
        return dumpPanel.getTool(defaultMode);
    }

    /**
     * Returns the currently selected restore tool.
     *
     * @return the restore tool
     */
    public MongoTool getRestoreTool() {
        return restorePanel.getTool(defaultMode);
    }

    /**
     * Enabling is forwarded to each panel rather than applied to this composite, so each panel can
     * keep its bundled option disabled when its tool is not bundled.
     */
    @Override
    public void setEnabled(final boolean enable) {
        dumpPanel.setEnabled(enable);
        restorePanel.setEnabled(enable);
    }

    /**
     * After a reset no option is selected in either panel, so getDumpTool and getRestoreTool
     * return null until a tool is selected again.
     */
    public void reset() {
        dumpPanel.reset();
        restorePanel.reset();
    }
}
