/*
 * Lists keyboard shortcuts in a read-only three-column table. createControls builds the table once
 * and registers it for search, and doRefresh rebuilds the rows from ShortcutAction on every
 * refresh, skipping hidden actions. Nothing is written back, so the inherited apply does nothing.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.shortcuts.ShortcutAction;
import t3.utils.swt.GridDataBuilder;

/**
 * The Keymap page: every shortcut action that is not hidden, with its category and key
 * combinations from the keymap.
 */
public class KeymapSettingsPage extends SimpleSettingsPage {
    private Table table;

    public KeymapSettingsPage(Composite parent) {
        super(parent, "Keyboard shortcuts of the actions.");
    }

    @Override
    protected void createControls(Composite page) {
        table = new Table(page, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        table.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        for (String title : new String[] {"Action", "Category", "Shortcut"}) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(title.equals("Action") ? 240 : 160);
        }
        // One searchable covers the whole table: the descriptions of all visible actions joined by
        // spaces. A search for any action name highlights the table. This text is built once here
        // and is not rebuilt on refresh.
        addSearchable(() -> new Pair<>(String.join(" ", java.util.Arrays.stream(ShortcutAction.values())
                .filter(a -> !a.isHidden()).map(ShortcutAction::getDescription).toArray(String[]::new)), table));
    }

    @Override
    protected void doRefresh() {
        // Clearing first keeps repeated refreshes from duplicating rows, which come back in enum
        // declaration order.
        table.removeAll();
        for (ShortcutAction action : ShortcutAction.values()) {
            if (!action.isHidden()) {
                new TableItem(table, SWT.NONE).setText(new String[] {
                        action.getDescription(), action.getCategory().getDisplayName(), action.formatKeyCombinations()});
            }
        }
    }
}
