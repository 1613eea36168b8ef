/*
 * Static shortcuts from common menu items to keymap actions; edit always returns
 * GENERAL_EDIT_ITEM.
 */
package t3.utils.shortcuts;

/**
 * The keymap actions of the common context-menu items.
 */
public final class MenuItems {
    private MenuItems() {
    }

    public static ShortcutAction edit() {
        return ShortcutAction.GENERAL_EDIT_ITEM;
    }
}
