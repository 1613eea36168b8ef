/*
 * Shows one collection's documents in a tree, reading them through a find query PAGE_SIZE
 * documents at a time. results holds the documents read so far, and rows holds what the tree
 * shows, which is those documents plus a trailing LoadMoreNode while the cursor has more. Each
 * query gets a QueryHandle, and callbacks from the workers are ignored unless their handle is
 * still current. A write to one document is followed by reading that document again and swapping
 * it into place with its open branches and selection kept. Inserts, removes and bulk updates run
 * the whole query again.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.utils.document.ArrayField;
import app.utils.document.DocsContainer;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentValue;
import app.utils.document.FieldType;
import t3.utils.ProfileResult;
import t3.utils.connman.ConnectionInfo;
import t3.utils.conversion.DocumentConverter;
import t3.utils.cursor.FetchListener;
import t3.utils.cursor.OffsetFetchTask;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.ValueDialog;
import t3.utils.format.IdFormatter;
import t3.utils.json.JsonParseException;
import t3.utils.query.model.FindQuery;

/**
 * The documents of one collection: runs the tab's find query a page at a time into the tree, and
 * carries out the menu, shortcut and toolbar actions on the selection. Every write goes through the
 * driver on the tab's collection, on the DocumentUpdateController's workers, and the changed
 * document is read again afterwards.
 */
public class DocumentController implements DocumentsViewer, DocumentView {

    /**
     * Each fetch asks for this many documents; the next page starts at results.size().
     */
    static final int PAGE_SIZE = 50;
    /**
     * Shell-mode, indented JSON for the dialogs and the clipboard; toJson uses it.
     */
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

    final ConnectionInfo connection;
    final String database;
    final String collection;
    private final DocumentsTab tab;
    private final DocumentUpdateController updater;
    private final DocumentTreeController tree;
    private final DocsContainer results = DocsContainer.create("");
    /**
     * Same documents as results, in the same order, plus at most one LoadMoreNode at the end.
     */
    private final List<DocumentNode> rows = new ArrayList<>();
    /**
     * The open query; it is closed whenever it is replaced and in dispose.
     */
    private FindQuery query;
    /**
     * Identity of the latest query; page callbacks carrying another handle are dropped.
     */
    private QueryHandle currentQuery;
    /**
     * Handle of the latest single-document reload, tested by isCurrentRequest.
     */
    private QueryHandle currentRequest;
    /**
     * Total from the separate count; null until it arrives, and it stays null if the count fails.
     */
    private Long count;
    private long elapsedMs;
    /**
     * Taken from each page; once true, loadMore does nothing and no LoadMoreNode is added.
     */
    private boolean finished;

    public DocumentController(DocumentsTab tab, Composite treeParent, ConnectionInfo connection, String database, String collection, DocumentUpdateController updater) {
        this.tab = tab;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.updater = updater;
        this.tree = new DocumentTreeController(treeParent, this);
        // Every change of the tree's selection recomputes which actions the tab enables.
        tree.getTreeViewer().addSelectionChangedListener(event -> selectionChanged());
    }

    public DocumentTreeController getTreeController() {
        return tree;
    }

    public DocsContainer getResults() {
        return results;
    }

    public MongoCollection<Document> getCollection() {
        // Looked up from the connection on every call rather than kept.
        return connection.getDatabase(database).getCollection(collection);
    }

    public Shell getShell() {
        return tab.getShell();
    }

    public boolean isReadOnly() {
        // Collections named like "system.users" are read-only; the flag goes into SelectionState.
        return collection.startsWith("system.");
    }

    // ---------------------------------------------------------------- query and pages

    /** Runs the query of the tab's fields from the first page; a field that does not parse is reported in the status line. */
    public void refreshQuery() {
        FindQuery next;
        // The new query is built before the old one is closed, so a field that does not parse
        // leaves the shown page and its cursor untouched.
        try {
            next = tab.buildQuery(FindQuery.forConnection(connection, database, collection));
        } catch (JsonParseException | NumberFormatException e) {
            tab.showStatus("Invalid query: " + e.getMessage(), true);
            return;
        }
        if (query != null) {
            query.close();
        }
        query = next;
        // Clearing count means the status shows no total until the new count arrives.
        results.clear();
        rows.clear();
        count = null;
        QueryHandle handle = new QueryHandle(next);
        // startQuery must run before fetch so that the first page's callback passes
        // isCurrentQuery.
        startQuery(handle);
        fetch(handle, 0);
        // The count runs as its own job, so the first page does not wait for it.
        updater.run(() -> {
            try {
                long total = next.count(5000);
                asyncExecOnUiThread(() -> {
                    // A count that finishes after another refresh has replaced the query is
                    // dropped.
                    if (next == query) {
                        count = total;
                        // While a page is still being read, the status is left alone; that page's
                        // showResult prints the total if it has arrived.
                        if (!QueryTracker.isRunning(this)) {
                            showPageStatus();
                        }
                    }
                });
            } catch (RuntimeException e) {
                // the count is left out; the query's own error is reported by the fetch
            }
        });
    }

    private void fetch(QueryHandle handle, int offset) {
        // Pages after the first are appended rather than replacing the list.
        OffsetFetchTask task = new OffsetFetchTask(connection, query, offset, PAGE_SIZE, offset, new PageCallback(handle, offset > 0));
        // Registering the task with this controller is what lets isRunning and cancel see it.
        QueryTracker.track(this, task, updater.run(task), handle);
    }

    /** Reads the next page of the open cursor. */
    public void loadMore() {
        // Runs only with an open query that has more documents and no fetch in progress. After two
        // pages the offset is 100, and the page keeps the current handle so its callback is
        // accepted.
        if (query != null && !finished && !QueryTracker.isRunning(this)) {
            fetch(currentQuery, results.size());
        }
    }

    /**
     * Hands a page to the view on the UI thread; pages of a query that was replaced are dropped.
     */
    private class PageCallback implements FetchListener {
        private final QueryHandle handle;
        private final boolean append;

        PageCallback(QueryHandle handle, boolean append) {
            this.handle = handle;
            this.append = append;
        }

        @Override
        public void onComplete(ProfileResult result) {
            // Callbacks arrive on a worker; the handle is tested on the UI thread when the
            // callback runs, so a page that lands after a refresh is discarded.
            asyncExecOnUiThread(() -> {
                if (isCurrentQuery(handle)) {
                    result.setQueryHandle(handle);
                    showResult(result, append);
                    onQueryFinished();
                }
            });
        }

        @Override
        public void onCancelled(ProfileResult result) {
            asyncExecOnUiThread(() -> {
                if (isCurrentQuery(handle)) {
                    onQueryAborted(result);
                }
            });
        }

        @Override
        public void onError(ProfileResult result, Throwable error) {
            asyncExecOnUiThread(() -> {
                if (isCurrentQuery(handle)) {
                    onQueryError(result, error);
                }
            });
        }
    }

    @Override
    public void startQuery(QueryHandle handle) {
        currentQuery = handle;
        tab.showStatus("Running " + handle.getNamespace() + " ...", false);
    }

    @Override
    public boolean isCurrentQuery(QueryHandle handle) {
        return handle == currentQuery;
    }

    @Override
    public void showResult(ProfileResult result, boolean append) {
        // The first page replaces everything; later pages add to it.
        if (!append) {
            results.clear();
            rows.clear();
        }
        // The old LoadMoreNode goes before the new documents so that only one sits at the end.
        rows.removeIf(LoadMoreNode.class::isInstance);
        for (Object document : result.getResults().getItems()) {
            results.addItem((Document2) document);
            rows.add((Document2) document);
        }
        finished = result.isFinished();
        if (!finished) {
            // The marker gets the last document shown, or null when there is none.
            rows.add(new LoadMoreNode(this::loadMore, rows.isEmpty() ? null : rows.get(rows.size() - 1)));
        }
        // Only this page's time is shown, not the total across pages.
        elapsedMs = result.getElapsed().toMillis();
        // a page read on "Load more..." keeps the selection, the row that the double-click selected
        ISelection selected = tree.getTreeViewer().getSelection();
        tree.setInput(rows);
        if (append) {
            tree.getTreeViewer().setSelection(selected, true);
        }
        tab.showPage();
        showPageStatus();
    }

    private void showPageStatus() {
        // For example, 100 documents, a count of 1234 and 40 ms give "Documents 1 to 100 of 1234
        // (40 ms)", followed by the load-more hint while the cursor is not finished.
        String text = results.isEmpty() ? "No documents" : "Documents 1 to " + results.size();
        if (count != null) {
            text += " of " + count;
        }
        tab.showStatus(text + " (" + elapsedMs + " ms)" + (finished ? "" : ", more on \"Load more...\""), false);
    }

    @Override
    public void onQueryFinished() {
        tree.autoResizeColumns();
    }

    @Override
    public void onQueryAborted(ProfileResult result) {
        tab.showStatus("Query cancelled", false);
    }

    @Override
    public void onQueryError(ProfileResult result, Throwable error) {
        // The tree is shown empty, while results and rows keep what was read before.
        tree.setInput(new ArrayList<>());
        tab.showPage();
        tab.showStatus("Query failed: " + describe(error), true);
    }

    static String describe(Throwable error) {
        // The innermost cause usually carries the server's message; without a cause, the error's
        // own message is used.
        Throwable root = ExceptionUtils.getRootCause(error);
        return (root == null ? error : root).getMessage();
    }

    @Override
    public boolean isDisposed() {
        return tab.isDisposed();
    }

    @Override
    public void asyncExecOnUiThread(Runnable runnable) {
        Display display = tab.getDisplay();
        // The display is checked before posting and the tab again when the task runs, because the
        // tab can close in between.
        if (!display.isDisposed()) {
            display.asyncExec(() -> {
                if (!tab.isDisposed()) {
                    runnable.run();
                }
            });
        }
    }

    /** Stops the running fetch and closes the cursor. */
    public void dispose() {
        // The fetch is cancelled before its cursor is closed.
        QueryTracker.cancel(this);
        if (query != null) {
            query.close();
        }
    }

    // ---------------------------------------------------------------- DocumentView: one document read again

    @Override
    public void startProgress(QueryHandle request) {
        // Only the latest reload counts; isCurrentRequest compares handles by identity.
        currentRequest = request;
        tab.showStatus("Reading the document again ...", false);
    }

    @Override
    public void stopProgress() {
        showPageStatus();
    }

    @Override
    public boolean isCurrentRequest(QueryHandle request) {
        return request == currentRequest;
    }

    @Override
    public void showErrorDialog(String title, String message, Throwable error) {
        MessageDialog.openError(getShell(), title, message + (error == null ? "" : ":\n" + describe(error)));
    }

    @Override
    public void onDocumentStarted(DocumentNode node) {
        tab.showStatus("Writing " + node.getName() + " ...", false);
    }

    @Override
    public void onDocumentChanged(DocumentNode node, ChangeKind changeKind) {
        // Only the changed node is redrawn.
        tree.getTreeViewer().refresh(node);
    }

    @Override
    public void onDocumentDone(DocumentNode node) {
        showPageStatus();
    }

    @Override
    public void onDocumentError(DocumentNode node, Object errorState, Throwable t) {
        onDocumentFailed(node, String.valueOf(errorState), t);
    }

    @Override
    public void onDocumentFailed(DocumentNode node, String errorMessage, Throwable t) {
        // the tree keeps the values the server has
        tree.getTreeViewer().refresh();
        showErrorDialog("Write failed", errorMessage, t);
    }

    @Override
    public void onCopyKind(DocumentValue value) {
        toClipboard(toJson(DocumentConverter.convertValue((DocumentNode) value)));
    }

    @Override
    public void refresh() {
        tree.getTreeViewer().refresh();
        showPageStatus();
    }

    /** The document read again replaces the one shown, with the same branches open and the same field selected. */
    @Override
    public void onSelectionChanged(DocumentValue node, DocumentValue document) {
        // node is the document shown now and document is the one just read from the server.
        Document2 old = (Document2) node;
        Document2 fresh = (Document2) document;
        // The new document keeps the label the tree showed.
        fresh.setName(old.getName());
        int index = rows.indexOf(old);
        // The document may no longer be in the list, for example after a refresh; the read is then
        // ignored.
        if (index < 0) {
            return;
        }
        TreeViewer viewer = tree.getTreeViewer();
        List<String> open = new ArrayList<>();
        // The new document has new node objects, so open branches are kept as paths, with ""
        // standing for the document itself.
        for (Object element : viewer.getExpandedElements()) {
            if (((DocumentNode) element).getDocumentRef() == old) {
                open.add(element == old ? "" : ((DocumentNode) element).getFullPath());
            }
        }
        List<String> selected = new ArrayList<>();
        for (DocumentNode selectedNode : selectedNodes()) {
            if (selectedNode.getDocumentRef() == old) {
                selected.add(selectedNode == old ? "" : selectedNode.getFullPath());
            }
        }
        // Both lists are swapped at the same position so the table and the tree stay in step.
        rows.set(index, fresh);
        results.setItem(results.indexOfItem(old), fresh);
        // The new nodes must be in the tree before they can be expanded or selected.
        viewer.refresh();
        tab.showPage();
        for (String path : open) {
            DocumentNode branch = path.isEmpty() ? fresh : fresh.resolvePath(path);
            // A path that the new document no longer has, such as a removed field, is skipped.
            if (branch != null) {
                viewer.setExpandedState(branch, true);
            }
        }
        List<DocumentNode> reselect = new ArrayList<>();
        for (String path : selected) {
            DocumentNode again = path.isEmpty() ? fresh : fresh.resolvePath(path);
            if (again != null) {
                reselect.add(again);
            }
        }
        if (!reselect.isEmpty()) {
            tab.selectRows(reselect);
            viewer.setSelection(new StructuredSelection(reselect));
        }
    }

    /** Runs one write on the collection for the document, then reads the document again. */
    void writeToDocument(Document2 document, String what, Function<MongoCollection<Document>, Object> write) {
        onDocumentStarted(document);
        // The callback runs through asyncExecOnUiThread. On failure the tree is redrawn with the
        // old values and a dialog is shown; on success the document is read again by its _id.
        updater.write(getCollection(), write, this::asyncExecOnUiThread, (result, error) -> {
            if (error != null) {
                onDocumentFailed(document, what + " failed", error);
                return;
            }
            onDocumentDone(document);
            reload(document);
        });
    }

    private void reload(Document2 document) {
        // The returned handle becomes currentRequest, so only the latest reload is applied through
        // onSelectionChanged.
        startProgress(updater.refreshDocument(connection, database, collection, document.getIdValue(), document, this));
    }

    /** Runs one write on the collection, then the query again. */
    private void writeAndRequery(String what, Function<MongoCollection<Document>, Object> write) {
        // After an insert, remove or bulk update, the whole query runs again because the set of
        // matching documents may have changed.
        updater.write(getCollection(), write, this::asyncExecOnUiThread, (result, error) -> {
            if (error != null) {
                showErrorDialog(what + " failed", what + " failed", error);
            } else {
                refreshQuery();
            }
        });
    }

    // ---------------------------------------------------------------- selection

    void selectionChanged() {
        tab.updateActions(getSelectionState());
    }

    List<DocumentNode> selectedNodes() {
        List<DocumentNode> nodes = new ArrayList<>();
        // The table's selection takes precedence when the tab returns one, that is while the table
        // is shown; otherwise the tree's selection is used.
        List<Object> table = tab.getTableSelection();
        for (Object element : table != null ? table : tree.getTreeViewer().getStructuredSelection().toList()) {
            if (!(element instanceof LoadMoreNode)) {
                nodes.add((DocumentNode) element);
            }
        }
        return nodes;
    }

    private DocumentNode selected() {
        List<DocumentNode> nodes = selectedNodes();
        // Actions that need one node do nothing when two or more are selected.
        return nodes.size() == 1 ? nodes.get(0) : null;
    }

    /** Select all: the table's rows while the table is shown, else the tree's. */
    public void selectAll() {
        // selectRows returns false when there is no table to select in.
        if (!tab.selectRows(results.getItems())) {
            tree.selectAll();
        }
    }

    public SelectionState getSelectionState() {
        return new SelectionState(selectedNodes(), isReadOnly());
    }

    public void finishEditing() {
        // Commits a cell editor that is still open.
        tree.getTreeViewer().applyEditorValue();
    }

    /** Writes wait for a running query; true, after telling the user, while one runs. */
    public boolean isOperationBlocked(String operation) {
        if (QueryTracker.isRunning(this)) {
            MessageDialog.openInformation(getShell(), "Please wait", "The query is still running: " + operation + " is possible once it has finished.");
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- views

    public void enableTreeView() {
        tab.showJson(null);
    }

    /** The page's documents as a table: a row per document, a column per top-level field. */
    public void enableTableView() {
        tab.showTable(results.getItems());
    }

    public void enableJsonView() {
        // An empty page still gives valid JSON, "[]".
        tab.showJson(results.isEmpty() ? "[]" : toJson(documents(results.getItems())));
    }

    /** In the JSON view, replaces each document whose JSON was changed. */
    public void saveChanges() {
        String json = tab.getJsonText();
        // Without JSON text from the tab there is nothing to save.
        if (json == null) {
            return;
        }
        List<Document> edited = parseDocuments(json);
        // A parse error has already been reported by parseDocuments.
        if (edited == null) {
            return;
        }
        List<Document> shown = documents(results.getItems());
        // Document equality compares fields and values, so an untouched document matches a shown
        // one and is not written. Documents deleted from the text stay in the collection.
        List<Document> changed = edited.stream().filter(document -> !shown.contains(document)).collect(Collectors.toList());
        writeAndRequery("Save", collection -> {
            for (Document document : changed) {
                // Each changed document is matched by its own _id.
                collection.replaceOne(Filters.eq("_id", document.get("_id")), document);
            }
            return changed.size();
        });
    }

    // ---------------------------------------------------------------- actions

    public void refreshDocument() {
        DocumentNode node = selected();
        // Nothing is read when the selection is not exactly one node with a document.
        if (node != null && node.getDocumentRef() != null) {
            reload(node.getDocumentRef());
        }
    }

    public void addField() {
        DocumentNode node = selected();
        if (node == null) {
            return;
        }
        // On an object, an array or a whole document the new field goes inside it; on anything
        // else it becomes a sibling. Selecting the string "address.city" and naming the field
        // "zip" sets "address.zip".
        boolean child = node.getType() == FieldType.OBJECT || node.getType() == FieldType.ARRAY || node instanceof Document2;
        DocumentNode parent = child ? node : node.getParent();
        Document2 document = node.getDocumentRef();
        // Top-level fields get no prefix.
        String parentPath = parent instanceof Document2 ? "" : parent.getFullPath() + ".";
        Object value;
        // An array gets a pushed element at its end, so no name is asked for.
        if (parent instanceof ArrayField) {
            value = askValue("Add element", "Value of the new element (JSON):", "\"\"");
            // NO_VALUE rather than null marks a cancel, because typing null is a valid answer that
            // stores a null.
            if (value != NO_VALUE) {
                writeToDocument(document, "Add element", collection -> collection.updateOne(Filters.eq("_id", document.getIdValue()), Updates.push(parent.getFullPath(), value)));
            }
            return;
        }
        String name = ask("Add field", "Name of the new field:", "");
        if (StringUtils.isBlank(name)) {
            return;
        }
        value = askValue("Add field", "Value of " + name + " (JSON):", "\"\"");
        if (value != NO_VALUE) {
            writeToDocument(document, "Add field", collection -> collection.updateOne(Filters.eq("_id", document.getIdValue()), Updates.set(parentPath + name, value)));
        }
    }

    public void renameField() {
        DocumentNode node = selected();
        if (node != null) {
            // The rename itself is carried out by the tree controller.
            String name = ask("Rename field", "New name of " + node.getFullPath() + ":", node.getName());
            if (StringUtils.isNotBlank(name)) {
                tree.renameField(node, name);
            }
        }
    }

    /** Opens the cell's editor; objects and arrays open their value dialog. */
    public void editValue() {
        DocumentNode node = selected();
        if (node == null) {
            return;
        }
        // Only objects and arrays ask the factory for a dialog; every other value, or a null
        // dialog, uses the tree's in-place editor in column 1.
        ValueDialog dialog = node.getType() == FieldType.OBJECT || node.getType() == FieldType.ARRAY
                ? CellEditorFactory.createValueDialog(node.getType(), getShell(), tree.getEditorContext()) : null;
        if (dialog == null) {
            tree.getTreeViewer().editElement(node, 1);
            return;
        }
        dialog.setInitialValue(DocumentConverter.convertValue(node));
        if (dialog.open() == Window.OK) {
            // The dialog's result goes through the tree, like an in-place edit.
            tree.updateValue(node, node.getType(), dialog.getResult(), tree.getEditorContext());
        }
    }

    public void insertDocument() {
        // The text may hold one document or an array, and every document is inserted.
        List<Document> documents = askDocuments("Insert document", "The document to insert (JSON):", "{\n  \n}");
        if (documents != null) {
            writeAndRequery("Insert", collection -> {
                collection.insertMany(documents);
                return documents.size();
            });
        }
    }

    public void removeDocument() {
        removeDocuments(selectedNodes());
    }

    public void removeMultipleDocuments() {
        removeDocuments(selectedNodes());
    }

    private void removeDocuments(List<DocumentNode> nodes) {
        // Ids are made distinct, so three selected fields from two documents ask to remove 2
        // documents.
        List<Object> ids = nodes.stream().map(node -> node.getDocumentRef().getIdValue()).distinct().collect(Collectors.toList());
        if (!ids.isEmpty() && MessageDialog.openConfirm(getShell(), "Remove", "Remove " + ids.size() + " document(s) from " + collection + "?")) {
            writeAndRequery("Remove", collection -> collection.deleteMany(Filters.in("_id", ids)));
        }
    }

    public void removeField() {
        List<DocumentNode> nodes = selectedNodes();
        if (nodes.isEmpty() || !MessageDialog.openConfirm(getShell(), "Remove field",
                "Remove " + nodes.stream().map(DocumentNode::getFullPath).collect(Collectors.joining(", ")) + "?")) {
            return;
        }
        // One write per field, each followed by its own reload; two fields of one document cause
        // two writes and two reloads.
        for (DocumentNode node : nodes) {
            Document2 document = node.getDocumentRef();
            writeToDocument(document, "Remove field", collection -> collection.updateOne(Filters.eq("_id", document.getIdValue()), Updates.unset(node.getFullPath())));
        }
    }

    public void editDocument() {
        DocumentNode node = selected();
        if (node == null) {
            return;
        }
        Document2 document = node.getDocumentRef();
        List<Document> edited = askDocuments("Edit document", "The document (JSON):", toJson(DocumentConverter.toDocument(document)));
        // Only a single document is accepted; an array is ignored. The replacement is matched by
        // the _id shown before the edit.
        if (edited != null && edited.size() == 1) {
            writeToDocument(document, "Edit document", collection -> collection.replaceOne(Filters.eq("_id", document.getIdValue()), edited.get(0)));
        }
    }

    public void viewDocument() {
        DocumentNode node = selected();
        if (node != null) {
            MessageDialog.openInformation(getShell(), "Document", toJson(DocumentConverter.toDocument(node.getDocumentRef())));
        }
    }

    public void pasteDocuments() {
        // The clipboard is released as soon as it has been read; text is null when it holds no
        // text.
        Clipboard clipboard = new Clipboard(tab.getDisplay());
        String text = (String) clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        List<Document> documents = text == null ? null : parseDocuments(text);
        // An empty array such as "[]" inserts nothing.
        if (documents != null && !documents.isEmpty()) {
            writeAndRequery("Paste", collection -> {
                collection.insertMany(documents);
                return documents.size();
            });
        }
    }

    /** Applies an update to the documents the query's filter matches, or to the selected ones. */
    public void openUpdateDialog(boolean selectedOnly) {
        Object update = askValue("Update", "Update applied to " + (selectedOnly ? "the selected documents" : "every document the filter matches") + " (JSON):", "{\"$set\": {}}");
        // Only a document is taken as an update; cancel, bad JSON and arrays all leave nothing to
        // run.
        if (update instanceof Document) {
            org.bson.conversions.Bson filter = scope(selectedOnly);
            writeAndRequery("Update", collection -> collection.updateMany(filter, (Document) update));
        }
    }

    public void openRemoveDialog(boolean selectedOnly) {
        if (MessageDialog.openConfirm(getShell(), "Remove", "Remove " + (selectedOnly ? "the selected documents" : "every document the filter matches") + " from " + collection + "?")) {
            org.bson.conversions.Bson filter = scope(selectedOnly);
            writeAndRequery("Remove", collection -> collection.deleteMany(filter));
        }
    }

    private org.bson.conversions.Bson scope(boolean selectedOnly) {
        if (selectedOnly) {
            // Selected scope: the distinct _ids of the selected nodes' documents.
            return Filters.in("_id", selectedNodes().stream().map(node -> node.getDocumentRef().getIdValue()).distinct().collect(Collectors.toList()));
        }
        Document filter = query == null ? null : query.getFilter();
        // Without a query filter the empty document matches every document in the collection, so
        // "every document" then means the whole collection.
        return filter == null ? new Document() : filter;
    }

    public void copy(NodeKind kind) {
        DocumentNode node = selected();
        if (node == null) {
            return;
        }
        Object value = DocumentConverter.convertValue(node);
        switch (kind) {
            case FIELD_PATH:
                toClipboard(node.getFullPath());
                break;
            case FIELD:
                // For example, "qty": 5.
                toClipboard("\"" + node.getName() + "\": " + toJson(value));
                break;
            case VALUE_AS_TEXT:
                toClipboard(new IdFormatter().format(node));
                break;
            case OBJECT_ID_DATE:
                // The cast means this kind works only on ObjectId values; any other value throws
                // ClassCastException.
                toClipboard(new IdFormatter().formatValue(((ObjectId) value).getDate()));
                break;
            default:
                toClipboard(toJson(value));
        }
    }

    public void copyDocument() {
        List<Document> documents = documents(selectedNodes().stream().map(DocumentNode::getDocumentRef).distinct().collect(Collectors.toList()));
        // One document is copied as an object, several as an array.
        toClipboard(documents.size() == 1 ? toJson(documents.get(0)) : toJson(documents));
    }

    /** Opens the referenced document in a tab of its collection. */
    public void followReference() {
        DocumentNode node = selected();
        if (node != null && node.getValue() instanceof DBRef) {
            DBRef ref = (DBRef) node.getValue();
            // A DBRef without a database refers to this tab's database; the new tab is filtered on
            // the referenced _id.
            DocumentsTab.open(connection, ref.getDatabaseName() == null ? database : ref.getDatabaseName(), ref.getCollectionName(),
                    toJson(new Document("_id", ref.getId())));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static List<Document> documents(List<?> nodes) {
        return nodes.stream().map(node -> DocumentConverter.toDocument((Document2) node)).collect(Collectors.toList());
    }

    static String toJson(Object value) {
        // Wrapping the value in a field lets any value, not only a document, be written by the
        // document codec.
        String json = new Document("v", value).toJson(SHELL, new org.bson.codecs.DocumentCodec(com.mongodb.MongoClientSettings.getDefaultCodecRegistry()));
        // Cuts between the first ':' and the last '}': {"v": 5} gives "5". The key "v" has no
        // colon, so the first ':' is the one after it.
        return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
    }

    private void toClipboard(String text) {
        Clipboard clipboard = new Clipboard(tab.getDisplay());
        try {
            // Text cannot be empty, and only the clipboard that set the contents can clear them.
            clipboard.setContents(new Object[] {text.isEmpty() ? " " : text}, new Transfer[] {TextTransfer.getInstance()});
            if (text.isEmpty()) {
                clipboard.clearContents();
            }
        } finally {
            clipboard.dispose();
        }
    }

    private String ask(String title, String message, String initial) {
        InputDialog dialog = new InputDialog(getShell(), title, message, initial, null);
        // The trimmed text, or null when the dialog is cancelled.
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }

    /**
     * Marker for "no value" that cannot be confused with JSON null.
     */
    private static final Object NO_VALUE = new Object();

    /** A JSON value from the user; NO_VALUE when cancelled or not JSON (after saying so). */
    private Object askValue(String title, String message, String initial) {
        String text = ask(title, message, initial);
        if (text == null) {
            return NO_VALUE;
        }
        try {
            // The same wrapping lets any JSON value parse: "[1, 2]" gives a list and "null" gives
            // null.
            return Document.parse("{\"v\": " + text + "\n}").get("v");
        } catch (RuntimeException e) {
            showErrorDialog(title, "Not a JSON value", e);
            return NO_VALUE;
        }
    }

    private List<Document> askDocuments(String title, String message, String initial) {
        InputDialog dialog = new InputDialog(getShell(), title, message, initial, null) {
            @Override
            protected int getInputTextStyle() {
                // A multi-line field, so whole documents can be typed.
                return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
            }

            @Override
            protected org.eclipse.swt.widgets.Control createDialogArea(Composite parent) {
                org.eclipse.swt.widgets.Control area = super.createDialogArea(parent);
                ((org.eclipse.swt.layout.GridData) getText().getLayoutData()).heightHint = 240;
                return area;
            }
        };
        return dialog.open() == IDialogConstants.OK_ID ? parseDocuments(dialog.getValue()) : null;
    }

    /**
     * One document, or a JSON array of documents; null, after saying so, when the text is neither.
     * Read with the collection's codec, as the driver reads documents: a UUID stays the binary it was.
     */
    private List<Document> parseDocuments(String text) {
        try {
            Object value = Document.parse("{\"v\": " + text + "\n}", getCollection().getCodecRegistry().get(Document.class)).get("v");
            if (value instanceof Document) {
                // The list returned is always mutable.
                return new ArrayList<>(List.of((Document) value));
            }
            // Every element must be a document; [{"a": 1}, 2] is rejected.
            if (value instanceof List && ((List<?>) value).stream().allMatch(Document.class::isInstance)) {
                return ((List<?>) value).stream().map(Document.class::cast).collect(Collectors.toList());
            }
            // Thrown inside the try, so this case gets the same dialog as a parse error.
            throw new IllegalArgumentException("Expected a document or an array of documents");
        } catch (RuntimeException e) {
            showErrorDialog("Invalid documents", "Not a document or an array of documents", e);
            return null;
        }
    }
}
