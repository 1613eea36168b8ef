/*
 * Builds the shortcut/menu table for the documents view. Each ShortcutAction is bound to a
 * controller or tree-controller method, and most are given an enablement predicate over
 * SelectionState. Actions without enabledWhen get no condition from this code. The caller receives
 * the filled MenuBuilder; the private helpers only add entries to it and return nothing.
 */
package app.utils.docsview;

public class ViewMenuBuilder {

    /**
     * Registration order: view modes, refresh, field and insert actions, copy entries, removal,
     * edit and view, paste, collection dialogs, then general and result-navigation actions.
     */
    public static t3.utils.shortcuts.MenuBuilder<SelectionState> createMenu(final DocumentController controller, final DocumentTreeController treeController) {
        final t3.utils.shortcuts.MenuBuilder<SelectionState> menu = new t3.utils.shortcuts.MenuBuilder<>();
        // The three view-mode switches have no predicate, so whether they are enabled does not
        // depend on the selection.
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_VIEW_ENABLE_TREE_VIEW).onRun(controller::enableTreeView);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW).onRun(controller::enableTableView);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_VIEW_ENABLE_JSON_VIEW).onRun(controller::enableJsonView);
        // Same controller call the Reload button makes, but gated on canRefreshDocument.
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_VIEW_REFRESH_DOCUMENT)
                .enabledWhen(SelectionState::canRefreshDocument)
                .onRun(controller::refreshDocument);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_VIEW_REFRESH_VIEW).onRun(controller::refresh);
        // One entry covers both a sibling and a child field: it is enabled when either canAddField
        // or canAddChildField holds.
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_ADD_FIELD)
                .enabledWhen(state -> state.canAddField() || state.canAddChildField())
                .onRun(controller::addField);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_RENAME_FIELD)
                .enabledWhen(SelectionState::canRenameField)
                .onRun(controller::renameField);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_VALUE)
                .enabledWhen(SelectionState::canEditValue)
                .onRun(controller::editValue);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_COLLECTION_INSERT_DOCUMENT)
                .enabledWhen(SelectionState::canInsertDocument)
                .onRun(controller::insertDocument);
        addDocumentMenus(controller, menu);

        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT)
                .enabledWhen(SelectionState::canRemoveDocument)
                .onRun(controller::removeDocument);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD)
                .enabledWhen(SelectionState::canRemoveField)
                .onRun(controller::removeField);
        // The same action is registered a second time, with canRemoveFields for a multi-field
        // selection; both registrations run removeField.
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD)
                .enabledWhen(SelectionState::canRemoveFields)
                .onRun(controller::removeField);
        // Removing several documents has its own action and predicate, separate from
        // removeDocument.
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS)
                .enabledWhen(SelectionState::canRemoveMultipleDocuments)
                .onRun(controller::removeMultipleDocuments);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT)
                .enabledWhen(SelectionState::canEditDocument).onRun(controller::editDocument);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT)
                .enabledWhen(SelectionState::canViewDocument).onRun(controller::viewDocument);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_EDIT_PASTE_DOCUMENTS)
                .enabledWhen(SelectionState::canPasteDocuments)
                .onRun(controller::pasteDocuments);
        // The update and remove dialogs share the canOpenCollectionDialog predicate, and both
        // openers receive false.
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_COLLECTION_UPDATE_DIALOG)
                .enabledWhen(SelectionState::canOpenCollectionDialog)
                .onRun(() -> controller.openUpdateDialog(false));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_COLLECTION_REMOVE_DIALOG)
                .enabledWhen(SelectionState::canOpenCollectionDialog)
                .onRun(() -> controller.openRemoveDialog(false));

        addGeneralMenus(controller, treeController, menu);

        addResultMenus(controller, treeController, menu);
        return menu;
    }

    /**
     * Adds the copy entries. Path, field and value-as-text copies are enabled for a selected value
     * or field. The object-id date copy needs a selected ObjectId, and the raw value copy needs a
     * selected value, not a field. Each of these calls copy with its NodeKind. Document copy runs
     * copyDocument for one or several selected documents.
     */
    private static void addDocumentMenus(final DocumentController controller, final t3.utils.shortcuts.MenuBuilder<SelectionState> menu) {
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_EDIT_COPY_PATH)
                .enabledWhen(state -> state.isValueSelected() || state.isFieldSelected())
                .onRun(() -> controller.copy(NodeKind.FIELD_PATH));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_EDIT_COPY_FIELD)
                .enabledWhen(state -> state.isValueSelected() || state.isFieldSelected())
                .onRun(() -> controller.copy(NodeKind.FIELD));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT)
                .enabledWhen(state -> state.isValueSelected() || state.isFieldSelected())
                .onRun(() -> controller.copy(NodeKind.VALUE_AS_TEXT));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_EDIT_COPY_OBJECT_ID_DATE)
                .enabledWhen(SelectionState::isObjectIdSelected)
                .onRun(() -> controller.copy(NodeKind.OBJECT_ID_DATE));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE)
                .enabledWhen(SelectionState::isValueSelected)
                .onRun(() -> controller.copy(NodeKind.VALUE));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT)
                .enabledWhen(state -> state.isDocumentSelected() || state.areDocumentsSelected()
                ).onRun(controller::copyDocument);
    }

    /**
     * Adds result-view actions. Following a reference depends on canFollowReference. The first-row
     * and last-row navigation actions go to the tree controller and have no predicate.
     */
    private static void addResultMenus(final DocumentController controller, final DocumentTreeController treeController, final t3.utils.shortcuts.MenuBuilder<SelectionState> menu) {
        menu.forAction(t3.utils.shortcuts.ShortcutAction.RESULT_VIEWS_FOLLOW_REFERENCE)
                .enabledWhen(SelectionState::canFollowReference)
                .onRun(controller::followReference);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW).onRun(treeController::navigateToFirstRow);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.RESULT_VIEWS_NAVIGATE_TO_LAST_ROW).onRun(treeController::navigateToLastRow);
    }

    /**
     * Expand and collapse pass true for their recursive variants and false for the plain ones.
     * Select all selects the rows of the table while it is shown, else the tree's.
     */
    private static void addGeneralMenus(final DocumentController controller, final DocumentTreeController treeController, final t3.utils.shortcuts.MenuBuilder<SelectionState> menu) {
        // None of the general actions here is given an enablement predicate.
        menu.forAction(t3.utils.shortcuts.ShortcutAction.GENERAL_SELECT_ALL).onRun(controller::selectAll);
        menu.forAction(t3.utils.shortcuts.ShortcutAction.GENERAL_EXPAND).onRun(() -> treeController.expand(false));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.GENERAL_EXPAND_RECURSIVELY).onRun(() -> treeController.expand(true));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.GENERAL_COLLAPSE).onRun(() -> treeController.collapse(false));
        menu.forAction(t3.utils.shortcuts.ShortcutAction.GENERAL_COLLAPSE_RECURSIVELY).onRun(() -> treeController.collapse(true));
    }
}
