/*
 * A fixed tree of keymap groups: each constant has a display name and an optional parent. A null
 * parent marks a top-level group. equalsOrIsChildOf walks the parent links to test whether one
 * group is inside another.
 */
package t3.utils.shortcuts;

/**
 * The groups that the keymap lists its actions under; a sub-category names its parent.
 */
public enum ActionCategory {
    GENERAL("General"),
    MAIN_MENU_FILE("Main menu: File"),
    /**
     * A parent must be declared above its children; naming a later constant here would be an
     * illegal forward reference.
     */
    MAIN_MENU_FILE_LOAD("Load", MAIN_MENU_FILE),
    MAIN_MENU_FILE_SAVE("Save", MAIN_MENU_FILE),
    MAIN_MENU_EDIT("Main menu: Edit"),
    MAIN_MENU_DATABASE("Main menu: Database"),
    MAIN_MENU_COLLECTION("Main menu: Collection"),
    MAIN_MENU_INDEX("Main menu: Index"),
    MAIN_MENU_DOCUMENT("Main menu: Document"),
    MAIN_MENU_GRIDFS("Main menu: GridFS"),
    MAIN_MENU_VIEW("Main menu: View"),
    CONNECTION_TREE("Connection tree"),
    QUICK_CONNECT("Quick connect"),
    SESSION_RESTORE("Session restore"),
    RESULT_VIEWS("Result views"),
    CODE_EDITORS("Code editors"),
    FIND_REPLACE("Find/Replace"),
    INTELLISHELL("IntelliShell"),
    SQL("SQL"),
    AGGREGATION("Aggregation editor"),
    GLOBAL_QUERY_MANAGER("My queries"),
    HISTORY_BOOKMARK_MANAGER("History and bookmarks"),
    INDEX_MANAGER("Index manager"),
    STORED_FUNCTIONS("Stored functions"),
    COMPARE_AND_SYNC("Compare and sync"),
    DATA_MASKING("Data masking"),
    EXPORT("Export"),
    MIGRATION_TO_SQL("Migration to SQL"),
    COLLECTION("Collection tab"),
    TASKS("Tasks");

    private final String displayName;
    private final ActionCategory parent;

    ActionCategory(String displayName) {
        this(displayName, null);
    }

    /**
     * The parent is fixed when the enum is initialised, so the tree cannot change at run time.
     */
    ActionCategory(String displayName, ActionCategory parent) {
        this.displayName = displayName;
        this.parent = parent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ActionCategory getParent() {
        return parent;
    }

    /** True for this category and for every category below it. */
    public boolean equalsOrIsChildOf(ActionCategory category) {
        // Climbs from this category through its parents until it reaches null. For example,
        // MAIN_MENU_FILE_LOAD tested against MAIN_MENU_FILE passes LOAD, then MAIN_MENU_FILE, and
        // returns true. MAIN_MENU_FILE tested against MAIN_MENU_FILE_LOAD returns false, because
        // parents are never children.
        for (ActionCategory c = this; c != null; c = c.parent) {
            if (c == category) {
                return true;
            }
        }
        return false;
    }
}
