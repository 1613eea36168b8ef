package t3.utils.gui;

/**
 * How a group of fields is shown: as a tree, a table or plain text.
 */
public enum DisplayMode {
    TREE, TABLE, TEXT
}
