/*
 * Dialog with a tree of fixed roots (My resources, teams, shared with me, favourites, recent),
 * plus one root per shared folder from FolderCache. Buttons and a context menu act on the selected
 * item, which selectedItem unwraps from its QueryItem, and each action ends by rebuilding the
 * roots through refresh. While the dialog area exists it listens to the LicenseAction managers and
 * both caches and refreshes on their updates. The listeners are removed when the area is disposed.
 */
package t3.dataman.gui.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.resource.SharedFolder;
import app.utils.docsview.DocumentsTab;
import elderex.cache.CacheUpdateListener;
import elderex.cache.FolderCache;
import elderex.cache.ResourceCache;
import t3.dataman.gui.shared.query.SharedQueryRecord;
import t3.resource.model.tree.FolderItem;
import t3.resource.model.tree.MaskingToolbar;
import t3.resource.model.tree.QueryItem;
import t3.resource.model.tree.RootItem;
import t3.resource.model.tree.TreeItem;
import t3.utils.ItemKind;
import t3.utils.connman.ConnectionInfo;
import t3.utils.gui.dialog.InputDialog;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.query.dialog.QueryDialogs;
import t3.utils.query.dialog.SaveState;
import t3.utils.query.dialog.edit.EditQueryDialog;

/**
 * The resource trees (My resources, the Team Sharing folders, teams, shared with me, favourites,
 * recent) with their folders and saved queries. A saved query opens on the given connection.
 */
public class ResourcesDialog extends Dialog {

    private final ConnectionInfo connection;
    private final List<TreeItem> roots = new ArrayList<>();
    /**
     * A single Runnable is kept in a field, so the dispose listener removes exactly the object
     * that was added; a new method reference would not match.
     */
    private final Runnable refresh = this::refresh;
    /**
     * Cache updates are posted to the UI thread with asyncExec before the tree is touched.
     */
    private final CacheUpdateListener cacheListener = changes -> getShell().getDisplay().asyncExec(this::refresh);
    private TreeViewer viewer;

    public ResourcesDialog(Shell shell, ConnectionInfo connection) {
        super(shell);
        this.connection = connection;
    }

    /** Saves the query into My resources through EditQueryDialog; cancelling it saves nothing. */
    public static SaveState saveQuery(Shell shell, SharedQueryRecord record) {
        // The record is first placed under the root of My resources; if LicenseAction.moveToFolder
        // rejects it, no dialog opens.
        record.setParentId(LicenseAction.getRootId());
        if (!LicenseAction.moveToFolder(record, false)) {
            return SaveState.BOOKMARK_NOT_SAVED;
        }
        EditQueryDialog dialog = new EditQueryDialog(shell, record);
        SaveState state = dialog.openDialog();
        // When the dialog neither saved nor deleted the record, its container is passed to
        // LicenseAction.placeRecords.
        if (!state.isSaved() && !dialog.isDeleted()) {
            LicenseAction.placeRecords(List.of(record.getContainer()));
        }
        return state;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Saved queries");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = new TreeViewer(area, SWT.BORDER | SWT.SINGLE);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ((GridData) viewer.getControl().getLayoutData()).widthHint = 420;
        ((GridData) viewer.getControl().getLayoutData()).heightHint = 320;
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return roots.toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return ((TreeItem) parent).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                // No parents are reported; find builds the path from the roots itself before
                // expanding it.
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // Roots and folder entries always show an expander; a QueryItem shows one only
                // when it wraps a folder.
                return !(element instanceof QueryItem) || ((QueryItem) element).getItem().isFolder();
            }
        });
        viewer.setLabelProvider(new LabelProvider());
        viewer.addDoubleClickListener(e -> openQuery());
        // A shared query's menu sets or removes its read-only lock.
        Menu menu = new Menu(viewer.getControl());
        // Rebuilt on every show: the old items are disposed first, so the menu stays empty unless
        // a query record is selected.
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            if (selectedItem() instanceof QueryRecord) {
                QueryDialogs.createReadOnlyMenuItem(menu, selectedItem().getContainer(), ItemKind.QUERY);
            }
        });
        viewer.getControl().setMenu(menu);

        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new RowLayout());
        // Without a connection there is nothing to open a query on, so Open is disabled.
        button(buttons, "Open", b -> openQuery()).setEnabled(connection != null);
        button(buttons, "New folder...", b -> QueryDialogs.promptNewFolder(selected(), getShell(), (ok, record) -> refresh()));
        button(buttons, "Edit...", b -> edit());
        button(buttons, "Copy", b -> copy());
        button(buttons, "Delete", b -> delete());
        button(buttons, "Find...", b -> find());

        for (LicenseAction manager : managers()) {
            manager.addListener(refresh);
        }
        // Both caches share one listener, which the dispose listener below removes again.
        FolderCache.INSTANCE.addCacheUpdatedListener(cacheListener);
        ResourceCache.INSTANCE.addCacheUpdatedListener(cacheListener);
        area.addDisposeListener(e -> {
            managers().forEach(m -> m.removeListener(refresh));
            FolderCache.INSTANCE.removeCacheUpdatedListener(cacheListener);
            ResourceCache.INSTANCE.removeCacheUpdatedListener(cacheListener);
        });
        refresh();
        // Opens the roots so their direct children show.
        viewer.expandToLevel(2);
        return area;
    }

    private static List<LicenseAction> managers() {
        return List.of(LicenseAction.documents, LicenseAction.teams, LicenseAction.sharedWithMe, LicenseAction.favorites, LicenseAction.recent);
    }

    private Button button(Composite parent, String text, Consumer<Button> action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.accept(button));
        return button;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Every button, Close included, just closes the dialog.
        close();
    }

    private void refresh() {
        // An async cache refresh can arrive after the dialog has closed; the disposed check skips
        // it.
        if (viewer == null || viewer.getControl().isDisposed()) {
            return;
        }
        // The fixed roots are created once, on the first refresh.
        if (roots.isEmpty()) {
            roots.add(new RootItem());
            roots.add(new FolderItem(LicenseAction.teams, "Teams"));
            roots.add(new FolderItem(LicenseAction.sharedWithMe, "Shared with me"));
            roots.add(new FolderItem(LicenseAction.favorites, "Favourites"));
            roots.add(new FolderItem(LicenseAction.recent, "Recent"));
        }
        // Shared folder roots are dropped and re-inserted at index 1 each time. Inserting each one
        // at 1 reverses the cache's order, e.g. folders A, B give Root, B, A, Teams, ...
        roots.removeIf(MaskingToolbar.class::isInstance);
        for (Object folder : FolderCache.INSTANCE.getSharedFolders()) {
            roots.add(1, new MaskingToolbar((SharedFolder) folder));
        }
        // The first call sets the list as input; later calls refresh the existing tree.
        if (viewer.getInput() == null) {
            viewer.setInput(roots);
        } else {
            viewer.refresh();
        }
    }

    TreeItem selected() {
        return (TreeItem) viewer.getStructuredSelection().getFirstElement();
    }

    private ResourceItem selectedItem() {
        // Only QueryItems wrap a resource item; roots and other tree entries give null, which
        // every action treats as no selection.
        return selected() instanceof QueryItem ? (ResourceItem) ((QueryItem) selected()).getItem().getItem() : null;
    }

    private void openQuery() {
        // Only a SharedQueryRecord opens, and the dialog closes after handing it to DocumentsTab.
        if (connection != null && selectedItem() instanceof SharedQueryRecord) {
            DocumentsTab.open(connection, (SharedQueryRecord) selectedItem());
            close();
        }
    }

    /** A query opens in EditQueryDialog; a folder is renamed. */
    private void edit() {
        ResourceItem item = selectedItem();
        if (item instanceof QueryRecord) {
            new EditQueryDialog(getShell(), (QueryRecord) item).openDialog();
        } else if (item instanceof DocumentRecord && item != LicenseAction.getRoot()) {
            InputDialog input = new InputDialog(getShell(), "Rename folder", "Folder name", item.getName(), QueryDialogs.folderNameValidator(), true);
            if (input.open() == OK) {
                String name = input.getValue().strip();
                // The new name must be unique among the folder's siblings; finding the folder
                // itself under its own name is not a clash.
                ResourceItem clash = LicenseAction.documents.findItemByName(name, item.getParentId());
                if (clash != null && clash != item) {
                    ErrorDialog.showError(getShell(), "Duplicate folder name", "Given folder name already exists, please enter a different name for the folder.");
                    return;
                }
                // The rename goes to the item's manager as an old and new pair built from
                // item.copy(), rather than changing the item in place.
                DocumentRecord renamed = (DocumentRecord) item.copy();
                renamed.setName(name);
                item.getManager().update(item, renamed);
            }
        }
        // Refreshes even when nothing changed or the rename was cancelled.
        refresh();
    }

    /** Copies the item (a folder with its contents) beside itself under a unique name. */
    private void copy() {
        ResourceItem item = selectedItem();
        // The root is never copied, and delete below skips it too.
        if (item != null && item != LicenseAction.getRoot()) {
            LicenseAction.copyCollection(List.of(item));
            refresh();
        }
    }

    private void delete() {
        ResourceItem item = selectedItem();
        if (item != null && item != LicenseAction.getRoot()
                && ErrorDialog.askYesNo(getShell(), "Confirm", "Are you sure you want to delete " + item.getName() + "?", "Delete")) {
            // After confirmation, the item's container is passed to LicenseAction.placeRecords.
            LicenseAction.placeRecords(List.of(item.getContainer()));
            refresh();
        }
    }

    /** Selects the first item, depth first, whose name holds the text (ignoring case). */
    private void find() {
        InputDialog input = new InputDialog(getShell(), "Find", "Name contains", "", null, true);
        if (input.open() == OK) {
            List<Object> path = new ArrayList<>();
            for (TreeItem root : roots) {
                if (find(root, input.getValue().toLowerCase(), path)) {
                    path.forEach(p -> viewer.setExpandedState(p, true));
                    // path now runs from the root to the match; every step is expanded, and the
                    // last one is selected and revealed.
                    viewer.setSelection(new StructuredSelection(path.get(path.size() - 1)), true);
                    return;
                }
            }
            ErrorDialog.info(getShell(), "Find", "No saved query or folder is named like \"" + input.getValue() + "\".");
        }
    }

    /**
     * Recursive search that keeps path as the chain from a root to node. Only QueryItems match,
     * which covers saved folders as well as queries. E.g. Root > Reports > Monthly searched for
     * "month" returns true with path [Root, Reports, Monthly].
     */
    private static boolean find(TreeItem node, String text, List<Object> path) {
        path.add(node);
        if (node instanceof QueryItem && node.getText().toLowerCase().contains(text)) {
            return true;
        }
        for (TreeItem child : node.getChildren()) {
            if (find(child, text, path)) {
                return true;
            }
        }
        // A branch with no match is taken off the path again before backtracking.
        path.remove(path.size() - 1);
        return false;
    }
}
