/*
 * Shows and stores the chosen mongodump and mongorestore through a MongoToolsContainer. doRefresh
 * loads the current choice for each tool name into the container, and apply hands each selected
 * tool back to MongoTools.choose.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.tools.MongoToolsContainer;
import t3.utils.mongotools.MongoTool;
import t3.utils.mongotools.MongoTools;

/**
 * The MongoDB tools page of External tools: which mongodump and mongorestore Dump... and
 * Restore... run (bundled, on PATH, or at a chosen path).
 */
public class MongoDbToolsSettingsPage extends SimpleSettingsPage {
    private MongoToolsContainer tools;

    public MongoDbToolsSettingsPage(Composite parent) {
        super(parent, "The MongoDB tools (mongodump, mongorestore) that Dump... and Restore... run.");
    }

    @Override
    protected void createControls(Composite page) {
        tools = new MongoToolsContainer(page);
    }

    @Override
    protected void doRefresh() {
        tools.setDumpTool(MongoTools.chosen("mongodump"));
        tools.setRestoreTool(MongoTools.chosen("mongorestore"));
    }

    @Override
    public void apply() {
        if (needsControl()) {
            return;
        }
        for (MongoTool tool : new MongoTool[] {tools.getDumpTool(), tools.getRestoreTool()}) {
            // A null tool leaves that tool's stored choice unchanged, and nothing is stored at all
            // while the page has no control.
            if (tool != null) {
                MongoTools.choose(tool);
            }
        }
    }
}
