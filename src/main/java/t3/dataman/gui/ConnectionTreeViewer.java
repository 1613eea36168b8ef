/*
 * Builds a single-selection JFace tree whose roots are ConnectionItems for the saved connections,
 * with children fetched by the content provider when a node is expanded. Construction fills the
 * roots, initialize then opens the start connection, and reload rebuilds the roots while keeping
 * the expanded branches. All viewers share one static list of context-menu contributors, asked on
 * each menu opening after a built-in Refresh entry.
 */
package t3.dataman.gui;

import com.mongodb.MongoException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.tree.CollectionItem;
import t3.utils.tree.ConnectionItem;
import t3.utils.tree.DatabaseItem;

/**
 * The tree of saved connections, their databases and the databases' collections. Databases and
 * collections are listed from the server when their parent is expanded. The navigator of the main
 * window and the pickers of several dialogs are one of these.
 */
public class ConnectionTreeViewer {

	/**
	 * Adds entries to the context menu for the selected item (a ConnectionItem, DatabaseItem or
	 * CollectionItem, or null).
	 */
	private static final List<BiConsumer<IMenuManager, Object>> MENU_CONTRIBUTORS = new CopyOnWriteArrayList<>();

	protected final TreeViewer viewer;
	private final boolean databasesOnly;
	/**
	 * Levels opened below the start connection: 1 shows its databases, 2 also their collections.
	 */
	private final int expandLevel;
	private final ConnectionInfo startConnection;

	/**
	 * @param databasesOnly   show connections and databases but no collections
	 * @param expandLevel     how many levels below the start connection initialize opens
	 * @param onSelection     told of every change of the selection
	 * @param startConnection the connection to open and select first, or null
	 */
	public ConnectionTreeViewer(Composite parent, boolean databasesOnly, int expandLevel, Consumer<IStructuredSelection> onSelection, ConnectionInfo startConnection) {
		this.databasesOnly = databasesOnly;
		this.expandLevel = expandLevel;
		this.startConnection = startConnection;
		// SWT.SINGLE allows one selected item, so Refresh and the contributors act on
		// getFirstElement.
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new LabelProvider());
		// Elements are mapped to tree items through a hash table, so items need consistent equals
		// and hashCode.
		viewer.setUseHashlookup(true);
		viewer.addSelectionChangedListener(event -> onSelection.accept(event.getStructuredSelection()));
		createContextMenu();
		// Roots are loaded here, so initialize and the selection calls find them.
		reload();
	}

	public static void addMenuContributor(BiConsumer<IMenuManager, Object> contributor) {
		// Contributors apply to every viewer, including ones already open, from their next menu
		// opening; the copy-on-write list tolerates adding while a menu is iterating it.
		MENU_CONTRIBUTORS.add(contributor);
	}

	/**
	 * Opens and selects the start connection, if one was given.
	 */
	public void initialize() {
		if (startConnection != null) {
			ConnectionItem item = new ConnectionItem(startConnection);
			// Expanding calls getChildren, which lists from the server, before the item is
			// selected and revealed.
			viewer.expandToLevel(item, expandLevel);
			viewer.setSelection(new StructuredSelection(item), true);
		}
	}

	/**
	 * Lists the saved connections again; the open branches are listed again from their servers.
	 */
	public void reload() {
		ConnectionManager manager = ConnectionManager.getInstance();
		List<ConnectionItem> items = new ArrayList<>();
		// Without a ConnectionManager instance the tree is shown empty.
		if (manager != null) {
			for (ConnectionInfo connection : manager.getConnections()) {
				items.add(new ConnectionItem(connection));
			}
		}
		// Expanded elements are saved before setInput and restored after; restoring expands
		// matching new items, which lists their children from the servers again.
		Object[] expanded = viewer.getExpandedElements();
		viewer.setInput(items);
		viewer.setExpandedElements(expanded);
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	public Control getControl() {
		return viewer.getControl();
	}

	public IStructuredSelection getSelection() {
		return viewer.getStructuredSelection();
	}

	public void dispose() {
		viewer.getControl().dispose();
	}

	private void createContextMenu() {
		MenuManager menu = new MenuManager();
		// The menu is emptied and rebuilt on every opening, so its entries follow the current
		// selection.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(manager -> {
			Object selected = viewer.getStructuredSelection().getFirstElement();
			manager.add(new Action("Refresh") {
				@Override
				public void run() {
					// With nothing selected, Refresh reloads the saved connections; otherwise only
					// the selected subtree is asked for its children again.
					if (selected == null) {
						reload();
					} else {
						viewer.refresh(selected);
					}
				}
			});
			manager.add(new Separator());
			// Contributors run in the order added, after the separator, and receive null when
			// nothing is selected.
			for (BiConsumer<IMenuManager, Object> contributor : MENU_CONTRIBUTORS) {
				contributor.accept(manager, selected);
			}
		});
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
	}

	private class ContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			// The input is always the List built by reload.
			return ((List<?>) input).toArray();
		}

		/**
		 * A server that cannot be reached or refuses the listing is reported once and shows no
		 * children.
		 */
		@Override
		public Object[] getChildren(Object parent) {
			try {
				if (parent instanceof ConnectionItem) {
					return ((ConnectionItem) parent).listDatabases().toArray();
				}
				// In databasesOnly mode a database has no children, matching hasChildren.
				if (parent instanceof DatabaseItem && !databasesOnly) {
					return ((DatabaseItem) parent).listCollections().toArray();
				}
			} catch (MongoException e) {
				// Logged with its cause, then shown on the tree's shell with the server's message.
				Logger.warn(e, "Cannot list the children of " + parent);
				MessageDialog.openError(viewer.getControl().getShell(), "Connection error", "Cannot list the contents of " + parent + ":\n" + e.getMessage());
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			// Parents let the tree expand and reveal nested items: a collection's database, a
			// database's connection; a connection is a root and returns null.
			if (element instanceof CollectionItem) {
				return ((CollectionItem) element).getDatabase();
			}
			if (element instanceof DatabaseItem) {
				return ((DatabaseItem) element).getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Answers without contacting the server, so every connection shows an expander even if
			// it turns out to have no databases.
			return element instanceof ConnectionItem || (element instanceof DatabaseItem && !databasesOnly);
		}
	}
}
