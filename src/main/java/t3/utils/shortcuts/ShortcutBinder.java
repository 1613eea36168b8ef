/*
 * Attaches shortcuts in two ways: a MenuBuilder's key listener on a control, or an action's first
 * combination as a menu item's label suffix and accelerator.
 */
package t3.utils.shortcuts;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Puts the keymap's shortcuts on widgets.
 */
public final class ShortcutBinder {
    private ShortcutBinder() {
    }

    /** Key presses on the control run the builder's entries. */
    public static void bind(Control control, MenuBuilder<?> menu) {
        // Each call adds one more listener, so binding the same builder twice runs its entries
        // twice per key press.
        control.addKeyListener(menu.toKeyListener());
    }

    /** The menu item shows the action's first key combination and takes it as accelerator. */
    public static void bind(MenuItem item, ShortcutAction action) {
        KeyCombination first = action.getFirstKeyCombination();
        // An action with no combination leaves the item's text and accelerator as they were.
        if (first == null) {
            return;
        }
        String text = item.getText();
        int tab = text.indexOf('\t');
        // Any text after an existing tab is replaced, so binding again does not stack labels. For
        // example, "Copy\tCtrl+C" becomes "Copy" plus a tab and the current label.
        item.setText((tab < 0 ? text : text.substring(0, tab)) + "\t" + first.format());
        item.setAccelerator(first.toAccelerator());
    }
}
