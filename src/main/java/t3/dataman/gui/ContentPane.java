/*
 * Keeps the folder of tab items that the main window's views are shown in. addTab wraps an already
 * built tab control in a new item and selects it, and getActiveTab maps the selected item back to
 * that control. A tab must be created with getFolder() as its parent before it is added, because
 * SWT only accepts an item control whose parent is the folder.
 */
package t3.dataman.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.tabs.BaseTab;
import t3.utils.widgets.tabs.TabContent;

/**
 * The right side of the main window: a folder of closable tabs, one per open view.
 */
public class ContentPane {
    private final CTabFolder folder;

    ContentPane(Composite parent) {
        folder = new CTabFolder(parent, SWT.BORDER);
    }

    public CTabFolder getFolder() {
        return folder;
    }

    /**
     * Shows the tab, created with getFolder() as its parent, in a new tab item and selects it.
     */
    public void addTab(BaseTab tab) {
        // Only a TabContent that reports itself not closable gets an item without a close button;
        // every other tab gets SWT.CLOSE.
        CTabItem item = new CTabItem(folder, tab instanceof TabContent content && !content.isClosable() ? SWT.NONE : SWT.CLOSE);
        item.setText(tab.getTitle());
        item.setControl(tab);
        // Disposing an item does not dispose its control in SWT, so this disposes the tab with it.
        item.addDisposeListener(event -> tab.dispose());
        folder.setSelection(item);
    }

    /** The selected tab, or null when none is open. */
    public BaseTab getActiveTab() {
        CTabItem item = folder.getSelection();
        return item == null ? null : (BaseTab) item.getControl();
    }
}
