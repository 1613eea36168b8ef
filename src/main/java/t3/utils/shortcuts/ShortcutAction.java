/*
 * Defines the fixed set of user-bindable actions; each constant pairs an ActionCategory, a
 * human-readable description and a hidden flag. The actual key bindings are not stored here: every
 * lookup method asks the key map held by the AppPreferences singleton at call time, so results
 * follow the current preferences without any caching in this enum. actionsInCategory walks the
 * constants in declaration order and keeps those whose category matches or sits below the
 * requested one, so the order of the constants below is the order callers see. The constants are
 * the identity of an action, since several descriptions repeat across categories.
 */
package t3.utils.shortcuts;

import static t3.utils.shortcuts.ActionCategory.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import t3.utils.OsUtils;
import t3.utils.preferences.AppPreferences;

/**
 * Each constant is passed to the key map as the lookup key, so renaming or removing a constant
 * changes which binding the key map resolves for that action.
 */
public enum ShortcutAction {
    /**
     * Constants given only a category and description go through the two-argument constructor,
     * which sets hidden to false.
     */
    MAIN_MENU_FILE_CONNECT(MAIN_MENU_FILE, "Connect"),


    MAIN_MENU_FILE_OPEN_INTELLISHELL(MAIN_MENU_FILE, "Open IntelliShell"),
    MAIN_MENU_FILE_OPEN_SQL(MAIN_MENU_FILE, "Open SQL"),
    MAIN_MENU_FILE_OPEN_TASKS(MAIN_MENU_FILE, "Open tasks"),


    /**
     * The category argument, not the name prefix, decides grouping: this QUERY-named constant and
     * the TASK one below both belong to MAIN_MENU_FILE_LOAD.
     */
    MAIN_MENU_QUERY_LOAD_QUERY(MAIN_MENU_FILE_LOAD, "Load query/script"),
    MAIN_MENU_FILE_OPEN_FILE(MAIN_MENU_FILE_LOAD, "Load file"),
    MAIN_MENU_TASK_LOAD_TASK(MAIN_MENU_FILE_LOAD, "Load task"),


    /**
     * These six save actions share the MAIN_MENU_FILE_SAVE category even though their names carry
     * QUERY, FILE and TASK prefixes.
     */
    MAIN_MENU_QUERY_SAVE_QUERY(MAIN_MENU_FILE_SAVE, "Save query/script"),
    MAIN_MENU_QUERY_SAVE_QUERY_AS(MAIN_MENU_FILE_SAVE, "Save query/script as"),
    MAIN_MENU_FILE_SAVE_FILE(MAIN_MENU_FILE_SAVE, "Save file"),
    MAIN_MENU_FILE_SAVE_FILE_AS(MAIN_MENU_FILE_SAVE, "Save file as"),
    MAIN_MENU_TASK_SAVE_TASK(MAIN_MENU_FILE_SAVE, "Save task"),
    MAIN_MENU_TASK_SAVE_TASK_AS(MAIN_MENU_FILE_SAVE, "Save task as"),


    /**
     * OsUtils.isMac() is evaluated once, when the enum class is initialised, so on a Mac this
     * action is flagged hidden for the whole run and on other systems it is visible.
     */
    MAIN_MENU_FILE_EXIT(MAIN_MENU_FILE, "Exit", OsUtils.isMac()),


    MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT(MAIN_MENU_EDIT, "Copy/Copy value as text/Copy selected items"),
    MAIN_MENU_EDIT_COPY_VALUE(MAIN_MENU_EDIT, "Copy value"),
    MAIN_MENU_EDIT_COPY_FIELD(MAIN_MENU_EDIT, "Copy field"),
    MAIN_MENU_EDIT_COPY_PATH(MAIN_MENU_EDIT, "Copy path"),
    MAIN_MENU_EDIT_COPY_OBJECT_ID_DATE(MAIN_MENU_EDIT, "Copy ObjectId Date"),
    MAIN_MENU_EDIT_COPY_DOCUMENT(MAIN_MENU_EDIT, "Copy document"),
    MAIN_MENU_EDIT_PASTE_DOCUMENTS(MAIN_MENU_EDIT, "Paste document(s)"),
    /**
     * Same platform-dependent hidden flag as the Exit action: hidden on a Mac, visible elsewhere,
     * fixed at class initialisation.
     */
    MAIN_MENU_EDIT_PREFERENCES(MAIN_MENU_EDIT, "Preferences", OsUtils.isMac()),


    MAIN_MENU_DATABASE_COPY_DATABASES(MAIN_MENU_DATABASE, "Copy Database(s)"),
    MAIN_MENU_DATABASE_PASTE_DATABASES(MAIN_MENU_DATABASE, "Paste Database(s)"),
    MAIN_MENU_DATABASE_PASTE_COLLECTIONS(MAIN_MENU_DATABASE, "Paste collections/views/buckets/indices"),
    MAIN_MENU_DATABASE_DROP(MAIN_MENU_DATABASE, "Drop database(s)"),



    MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB(MAIN_MENU_COLLECTION, "Open Collection/View tab"),
    MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR(MAIN_MENU_COLLECTION, "Open Aggregation editor"),
    MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE(MAIN_MENU_COLLECTION, "Open Map-Reduce"),
    /**
     * Despite the FILE in its name, this action is grouped under MAIN_MENU_COLLECTION by its
     * category argument.
     */
    MAIN_MENU_FILE_OPEN_VALUESEARCH(MAIN_MENU_COLLECTION, "Open Search in..."),
    MAIN_MENU_COLLECTION_INSERT_DOCUMENT(MAIN_MENU_COLLECTION, "Insert document"),
    MAIN_MENU_COLLECTION_UPDATE_DIALOG(MAIN_MENU_COLLECTION, "Update dialog"),
    MAIN_MENU_COLLECTION_REMOVE_DIALOG(MAIN_MENU_COLLECTION, "Delete dialog"),
    MAIN_MENU_COLLECTION_TOGGLE_VQB(MAIN_MENU_COLLECTION, "Show/hide Visual Query Builder"),
    MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER(MAIN_MENU_COLLECTION, "Show/hide AI Helper"),
    MAIN_MENU_COLLECTION_COPY(MAIN_MENU_COLLECTION, "Copy collection(s)/view(s)"),
    MAIN_MENU_COLLECTION_CLEAR(MAIN_MENU_COLLECTION, "Clear collection(s)"),
    MAIN_MENU_COLLECTION_DROP(MAIN_MENU_COLLECTION, "Drop collection(s)/view(s)"),


    MAIN_MENU_INDEX_COPY(MAIN_MENU_INDEX, "Copy index/indices"),
    MAIN_MENU_INDEX_DROP(MAIN_MENU_INDEX, "Drop index/indices"),
    MAIN_MENU_INDEX_EDIT(MAIN_MENU_INDEX, "Edit index"),


    MAIN_MENU_DOCUMENT_EDIT_VALUE(MAIN_MENU_DOCUMENT, "Edit value/type"),
    MAIN_MENU_DOCUMENT_REMOVE_FIELD(MAIN_MENU_DOCUMENT, "Remove field/element"),
    MAIN_MENU_DOCUMENT_RENAME_FIELD(MAIN_MENU_DOCUMENT, "Rename field"),
    MAIN_MENU_DOCUMENT_ADD_FIELD(MAIN_MENU_DOCUMENT, "Add field/element"),
    MAIN_MENU_DOCUMENT_VIEW_DOCUMENT(MAIN_MENU_DOCUMENT, "View document (JSON)"),
    MAIN_MENU_DOCUMENT_EDIT_DOCUMENT(MAIN_MENU_DOCUMENT, "Edit document (JSON)"),
    MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT(MAIN_MENU_DOCUMENT, "Delete document"),
    MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS(MAIN_MENU_DOCUMENT, "Remove multiple documents"),


    MAIN_MENU_GRIDFS_VIEW_FILE(MAIN_MENU_GRIDFS, "View file"),
    MAIN_MENU_GRIDFS_RENAME_FILE(MAIN_MENU_GRIDFS, "Rename file"),
    MAIN_MENU_GRIDFS_EDIT_META_DATA(MAIN_MENU_GRIDFS, "Edit metadata"),
    MAIN_MENU_GRIDFS_SAVE_FILE(MAIN_MENU_GRIDFS, "Save to disk"),
    MAIN_MENU_GRIDFS_REMOVE_FILE(MAIN_MENU_GRIDFS, "Remove file(s)"),
    MAIN_MENU_GRIDFS_ADD_FILE(MAIN_MENU_GRIDFS, "Add file(s)"),
    MAIN_MENU_GRIDFS_COPY(MAIN_MENU_GRIDFS, "Copy bucket(s)"),
    MAIN_MENU_GRIDFS_DROP(MAIN_MENU_GRIDFS, "Drop bucket(s)"),


    MAIN_MENU_VIEW_REFRESH_VIEW(MAIN_MENU_VIEW, "Refresh view"),
    MAIN_MENU_VIEW_REFRESH_DOCUMENT(MAIN_MENU_VIEW, "Refresh document"),
    MAIN_MENU_VIEW_STEP_INTO_COLUMN(MAIN_MENU_VIEW, "Step into column"),
    MAIN_MENU_VIEW_STEP_INTO_CELL(MAIN_MENU_VIEW, "Step into cell"),
    MAIN_MENU_VIEW_STEP_OUT(MAIN_MENU_VIEW, "Step out"),
    MAIN_MENU_VIEW_ENABLE_TREE_VIEW(MAIN_MENU_VIEW, "Enable tree view"),
    MAIN_MENU_VIEW_ENABLE_TABLE_VIEW(MAIN_MENU_VIEW, "Enable table view"),
    MAIN_MENU_VIEW_ENABLE_JSON_VIEW(MAIN_MENU_VIEW, "Enable JSON view"),
    MAIN_MENU_VIEW_NEXT_TAB(MAIN_MENU_VIEW, "Next tab"),
    MAIN_MENU_VIEW_PREVIOUS_TAB(MAIN_MENU_VIEW, "Previous tab"),
    MAIN_MENU_VIEW_CLOSE_TAB(MAIN_MENU_VIEW, "Close tab"),
    MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT(MAIN_MENU_VIEW, "Close tab (no prompt)"),
    MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(MAIN_MENU_VIEW, "Show/hide global toolbar"),


    /**
     * GENERAL actions are not tied to one menu; which of them a caller sees from actionsInCategory
     * depends only on the category passed and on equalsOrIsChildOf.
     */
    GENERAL_SELECT_ALL(GENERAL, "Select all"),
    GENERAL_REMOVE_ITEM(GENERAL, "Remove/delete item"),
    GENERAL_EDIT_ITEM(GENERAL, "Edit item"),
    GENERAL_UNDO(GENERAL, "Undo"),
    GENERAL_REDO(GENERAL, "Redo"),
    GENERAL_EXPAND(GENERAL, "Expand tree item(s)"),
    GENERAL_EXPAND_RECURSIVELY(GENERAL, "Expand tree item(s) recursively"),
    GENERAL_EXPAND_ALL(GENERAL, "Expand all tree items"),
    GENERAL_COLLAPSE(GENERAL, "Collapse tree item(s)"),
    GENERAL_COLLAPSE_RECURSIVELY(GENERAL, "Collapse tree item(s) recursively"),
    GENERAL_COLLAPSE_ALL(GENERAL, "Collapse all tree items"),


    /**
     * All nine quick-connect actions pass true for hidden unconditionally, unlike the
     * platform-dependent flags above.
     */
    QUICK_CONNECT_1(QUICK_CONNECT, "Quick connect shortcut 1", true),
    QUICK_CONNECT_2(QUICK_CONNECT, "Quick connect shortcut 2", true),
    QUICK_CONNECT_3(QUICK_CONNECT, "Quick connect shortcut 3", true),
    QUICK_CONNECT_4(QUICK_CONNECT, "Quick connect shortcut 4", true),
    QUICK_CONNECT_5(QUICK_CONNECT, "Quick connect shortcut 5", true),
    QUICK_CONNECT_6(QUICK_CONNECT, "Quick connect shortcut 6", true),
    QUICK_CONNECT_7(QUICK_CONNECT, "Quick connect shortcut 7", true),
    QUICK_CONNECT_8(QUICK_CONNECT, "Quick connect shortcut 8", true),
    QUICK_CONNECT_9(QUICK_CONNECT, "Quick connect shortcut 9", true),


    CONNECTION_TREE_REFRESH_SELECTED_ITEM(CONNECTION_TREE, "Refresh selected item"),
    CONNECTION_TREE_REFRESH_ALL(CONNECTION_TREE, "Refresh all"),
    CONNECTION_TREE_COPY_NAME(CONNECTION_TREE, "Copy name(s)"),
    CONNECTION_TREE_DISCONNECT(CONNECTION_TREE, "Disconnect selected connection(s)"),


    CODE_EDITORS_OPEN_AUTO_COMPLETION(CODE_EDITORS, "Open auto-completion"),
    CODE_EDITORS_SHOW_HELP(CODE_EDITORS, "Show help for selected auto-completion entry"),
    CODE_EDITORS_CUT(CODE_EDITORS, "Cut"),
    CODE_EDITORS_COPY(CODE_EDITORS, "Copy"),
    CODE_EDITORS_PASTE(CODE_EDITORS, "Paste"),
    CODE_EDITORS_DUPLICATE_LINE(CODE_EDITORS, "Duplicate line"),
    CODE_EDITORS_DELETE_LINE(CODE_EDITORS, "Delete line"),
    CODE_EDITORS_FORMAT_SCRIPT(CODE_EDITORS, "Format code"),
    CODE_EDITORS_INDENT_CODE(CODE_EDITORS, "Indent code"),
    CODE_EDITORS_DEDENT_CODE(CODE_EDITORS, "Dedent code"),
    CODE_EDITORS_COMMENT_CODE(CODE_EDITORS, "Comment code"),
    CODE_EDITORS_COLLAPSE_ALL(CODE_EDITORS, "Collapse all sections"),
    CODE_EDITORS_EXPAND_ALL(CODE_EDITORS, "Expand all sections"),


    RESULT_VIEWS_TOGGLE_COLUMN(RESULT_VIEWS, "Show/hide column"),
    RESULT_VIEWS_FOLLOW_REFERENCE(RESULT_VIEWS, "Follow reference"),
    RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS(RESULT_VIEWS, "Show/hide embedded fields"),
    RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW(RESULT_VIEWS, "Navigate to first row/item"),
    RESULT_VIEWS_NAVIGATE_TO_LAST_ROW(RESULT_VIEWS, "Navigate to last row/item"),
    RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN(RESULT_VIEWS, "Navigate to first column"),
    RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN(RESULT_VIEWS, "Navigate to last column"),


    FIND_REPLACE_OPEN_FIND(FIND_REPLACE, "Open/focus find bar"),
    FIND_REPLACE_OPEN_REPLACE(FIND_REPLACE, "Open replace bar"),
    FIND_REPLACE_FIND_NEXT(FIND_REPLACE, "Find next"),
    FIND_REPLACE_FIND_PREVIOUS(FIND_REPLACE, "Find previous"),


    /**
     * This description is identical to BOOKMARK_EDIT_QUERY's, so descriptions cannot be used to
     * look an action up; the constant itself must be.
     */
    HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK(HISTORY_BOOKMARK_MANAGER, "Edit selected query"),
    HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES(HISTORY_BOOKMARK_MANAGER, "Clear all entries"),


    INTELLISHELL_TOGGLE_QUERY_ASSIST(INTELLISHELL, "Toggle Query Assist"),

    INTELLISHELL_NEW_SCRIPT(INTELLISHELL, "New script"),
    /**
     * Hidden is set explicitly to true here, while the neighbouring IntelliShell actions default
     * to visible.
     */
    INTELLISHELL_CLOSE_SCRIPT(INTELLISHELL, "Close script", true),
    INTELLISHELL_CLEAR_RESULT_VIEW(INTELLISHELL, "Clear raw shell output"),

    /**
     * Also hidden unconditionally, like the script-close action above.
     */
    INTELLISHELL_SWITCH_TERMINAL_SCRIPT(INTELLISHELL, "Switch between terminal and most recent script tab", true),
    INTELLISHELL_SHOW_SHELL_OUTPUT_TAB(INTELLISHELL, "Show raw shell output tab"),
    INTELLISHELL_RUN_SCRIPT(INTELLISHELL, "Run entire script"),
    INTELLISHELL_RUN_STATEMENT_AT_CURSOR(INTELLISHELL, "Run statement at cursor"),
    INTELLISHELL_RUN_SELECTION(INTELLISHELL, "Run selection"),
    INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR(INTELLISHELL, "Run selection or statement at cursor (if nothing is selected)"),
    INTELLISHELL_RUN_SELECTION_OR_SCRIPT(INTELLISHELL, "Run selection or entire script (if selection is empty)"),


    SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR(SQL, "Run selected statement or statement at cursor (if selection is empty)"),
    SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR(SQL, "Explain selected statement or statement at cursor (if selection is empty)"),
    SQL_NEW_SCRIPT(SQL, "Create new script"),


    AGGREGATION_RUN_PIPELINE(AGGREGATION, "Run entire pipeline"),
    AGGREGATION_SHOW_INPUT_TO_STAGE(AGGREGATION, "Show input to stage"),
    AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR(AGGREGATION, "Show input to stage (while in editor)"),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE(AGGREGATION, "Show output from stage"),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR(AGGREGATION, "Show output from stage (while in editor)"),
    AGGREGATION_ADD_NEW_STAGE(AGGREGATION, "Add new stage"),
    AGGREGATION_MOVE_STAGE_UP(AGGREGATION, "Move stage up"),
    AGGREGATION_MOVE_STAGE_DOWN(AGGREGATION, "Move stage down"),


    COMPARE_AND_SYNC_COPY_TO_TARGET(COMPARE_AND_SYNC, "Copy element from source/to target"),
    COMPARE_AND_SYNC_COPY_TO_SOURCE(COMPARE_AND_SYNC, "Copy element from target/to source"),


    TASKS_RUN_TASK(TASKS, "Run selected task(s)"),
    TASKS_CREATE_TASK(TASKS, "Create new task"),
    TASKS_CREATE_FOLDER(TASKS, "Create new folder"),
    TASKS_EDIT_TASK(TASKS, "Edit selected task(s)"),
    TASKS_RENAME_TASK(TASKS, "Rename selected task"),
    TASKS_CLONE_TASK(TASKS, "Duplicate selected task(s)"),
    TASKS_SCHEDULE_TASK(TASKS, "Schedule selected task(s)"),
    TASKS_UNSCHEDULE_TASK(TASKS, "Unschedule selected task(s)"),


    EXPORT_ADD_CUSTOM_FIELD(EXPORT, "Add custom field"),
    /**
     * "Move up" and "Move down" reappear under DATA_MASKING and MIGRATION_TO_SQL; only the
     * category tells these constants apart in a UI listing.
     */
    EXPORT_MOVE_UP(EXPORT, "Move up"),
    EXPORT_MOVE_DOWN(EXPORT, "Move down"),
    EXPORT_TICK_FIELDS(EXPORT, "Tick selected field(s)"),
    EXPORT_UNTICK_FIELDS(EXPORT, "Untick selected field(s)"),
    EXPORT_CLONE_UNIT(EXPORT, "Duplicate selected unit(s)"),


    DATA_MASKING_EDIT_MASK(DATA_MASKING, "Edit mask"),
    DATA_MASKING_ADD_CHILD(DATA_MASKING, "Add child"),
    DATA_MASKING_ADD_SIBLING(DATA_MASKING, "Add sibling"),
    DATA_MASKING_MOVE_UP(DATA_MASKING, "Move up"),
    DATA_MASKING_MOVE_DOWN(DATA_MASKING, "Move down"),


    MIGRATION_TO_SQL_NEW_MAPPING(MIGRATION_TO_SQL, "New mapping"),
    MIGRATION_TO_SQL_ADD_CHILD(MIGRATION_TO_SQL, "Add child mapping to selection"),
    MIGRATION_TO_SQL_ADD_SIBLING(MIGRATION_TO_SQL, "Add sibling mapping to selection"),
    MIGRATION_TO_SQL_EDIT_MAPPING(MIGRATION_TO_SQL, "Edit selected mapping"),
    MIGRATION_TO_SQL_TOGGLE_MAPPING(MIGRATION_TO_SQL, "Include/exclude selected mapping(s)"),
    MIGRATION_TO_SQL_MOVE_UP(MIGRATION_TO_SQL, "Move up"),
    MIGRATION_TO_SQL_MOVE_DOWN(MIGRATION_TO_SQL, "Move down"),


    STORED_FUNCTIONS_SAVE(STORED_FUNCTIONS, "Save function to database"),
    STORED_FUNCTIONS_RELOAD(STORED_FUNCTIONS, "Reload this function from the database"),


    SESSION_RESTORE_CANCEL(SESSION_RESTORE, "Cancel restoring the tabs"),


    COLLECTION_RUN_QUERY(COLLECTION, "Run Query"),
    COLLECTION_COPY_WHOLE_QUERY(COLLECTION, "Copy whole query"),
    COLLECTION_PASTE_WHOLE_QUERY(COLLECTION, "Paste whole query"),


    /**
     * Constants with the BOOKMARK prefix belong to GLOBAL_QUERY_MANAGER, so a category query for
     * that manager is how to collect them.
     */
    BOOKMARK_NEW_QUERY(GLOBAL_QUERY_MANAGER, "Create new query"),
    BOOKMARK_EDIT_QUERY(GLOBAL_QUERY_MANAGER, "Edit selected query"),
    BOOKMARK_DUPLICATE(GLOBAL_QUERY_MANAGER, "Duplicate selected query(s)"),
    BOOKMARK_DELETE(GLOBAL_QUERY_MANAGER, "Delete selected query(s)"),
    BOOKMARK_FIND(GLOBAL_QUERY_MANAGER, "Find query"),
    BOOKMARK_NEW_FOLDER(GLOBAL_QUERY_MANAGER, "Create new folder"),
    BOOKMARK_RENAME(GLOBAL_QUERY_MANAGER, "Rename selection"),
    BOOKMARK_OPEN_QUERY(GLOBAL_QUERY_MANAGER, "Load the selected query"),


    /**
     * INDEX_ actions here belong to INDEX_MANAGER, separate from the MAIN_MENU_INDEX actions
     * declared earlier with similar descriptions.
     */
    INDEX_EDIT(INDEX_MANAGER, "Edit selected index"),
    INDEX_DROP(INDEX_MANAGER, "Drop selected index"),
    INDEX_VIEW_DETAILS(INDEX_MANAGER, "View selected index details"),
    INDEX_COPY(INDEX_MANAGER, "Copy selected index"),
    INDEX_PASTE(INDEX_MANAGER, "Paste index"),
    /**
     * As the last constant it has no trailing comma before the semicolon; a constant added after
     * it needs a comma appended here.
     */
    INDEX_REFRESH(INDEX_MANAGER, "Refresh selected index")

    ;

    /**
     * Set once in the constructor and never reassigned; actionsInCategory reads it through
     * getCategory to decide membership.
     */
    private final ActionCategory category;
    /**
     * Text shown for the action; it is not unique across constants, as several categories reuse
     * the same wording.
     */
    private final String description;
    /**
     * Fixed per constant at class initialisation; actionsInCategory does not consult it, so hidden
     * actions are still returned and callers must filter on isHidden themselves.
     */
    private final boolean hidden;

    /**
     * Delegates to the three-argument constructor with hidden false, so the two paths share one
     * place that assigns the fields.
     */
    ShortcutAction(ActionCategory category, String description) {
        this(category, description, false);
    }

    /**
     * Stores the three values as given; the category is not checked here, so a null category would
     * only surface when actionsInCategory calls equalsOrIsChildOf on it.
     */
    ShortcutAction(ActionCategory category, String description, boolean hidden) {
        this.category = category;
        this.description = description;
        this.hidden = hidden;
    }

    /**
     * Returns the category given at construction, the same value actionsInCategory compares
     * against.
     */
    public ActionCategory getCategory() {
        return category;
    }

    /**
     * Streams values() in declaration order and keeps an action when its category equals the
     * argument or, by equalsOrIsChildOf, lies beneath it, so asking for a parent category also
     * yields its children's actions. Each call builds a new list; hidden actions are included, and
     * a category with no matching constants gives an empty list.
     */
    public static List<ShortcutAction> actionsInCategory(ActionCategory category) {
        return Arrays.stream(values())
            .filter(action -> action.getCategory().equalsOrIsChildOf(category))
            .collect(Collectors.toList());
    }

    /**
     * Returns the constructor's description unchanged; it is display text, not an identifier.
     */
    public String getDescription() {
        return description;
    }

    /**
     * True for the platform-dependent Exit and Preferences actions on a Mac and for the
     * quick-connect, close-script and switch-terminal actions; false for the rest.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Fetches the key map from the preferences singleton on every call and asks it for this
     * action's first combination, so a rebinding made in preferences is seen by the next call.
     */
    public KeyCombination getFirstKeyCombination() {
        return AppPreferences.getInstance().getKeyMap().getFirstKeyCombination(this);
    }

    /**
     * Same lookup path as getFirstKeyCombination but returns the key map's int accelerator for
     * this action; how that int is built is decided by the key map.
     */
    public int getFirstAccelerator() {
        return AppPreferences.getInstance().getKeyMap().getFirstAccelerator(this);
    }

    /**
     * Formats whatever combination the key map currently reports first; it makes no separate
     * lookup of its own beyond getFirstKeyCombination.
     */
    public String formatFirstKeyCombination() {
        return getFirstKeyCombination().format();
    }

    /**
     * Returns the list the key map holds for this action, in the key map's order; that order is
     * what makes one combination the first.
     */
    public List<KeyCombination> getKeyCombinations() {
        return AppPreferences.getInstance().getKeyMap().getKeyCombinations(this);
    }

    /**
     * Parallel to getKeyCombinations but as int accelerators, again fetched from the current key
     * map on each call.
     */
    public List<Integer> getAccelerators() {
        return AppPreferences.getInstance().getKeyMap().getAccelerators(this);
    }

    /**
     * Formats each combination and joins them with a comma and a space, so two bindings formatted
     * as A and B give "A, B", in the order getKeyCombinations returns.
     */
    public String formatKeyCombinations() {
        return getKeyCombinations().stream().map(KeyCombination::format).collect(Collectors.joining(", "));
    }
}
