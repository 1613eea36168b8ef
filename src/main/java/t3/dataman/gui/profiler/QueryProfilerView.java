/*
 * Shows a database's profile entries in a table backed by the rows list: setConnection chooses the
 * server and fills the collection combo, loadProfile clears the rows and starts a first fetch
 * through the service, and fetchNextPage asks for the rows after those already loaded. The service
 * reports back through the DocumentsViewer callbacks: startQuery records the current handle and
 * shows loading, showResult appends rows, and onQueryFinished or onQueryFailed end the loading
 * state. setConnection must run before loadProfile, which does nothing until profileNamespace is
 * set.
 */
package t3.dataman.gui.profiler;

import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

import app.utils.docsview.DocumentsViewer;
import app.utils.docsview.QueryHandle;
import app.utils.document.Document2;
import t3.dataman.gui.profiler.model.ProfilerColumn;
import t3.utils.ProfileResult;
import t3.utils.connman.ConnectionInfo;
import t3.utils.conversion.DocumentConverter;
import t3.utils.explain.ui.ExplainView;
import t3.utils.format.IdFormatter;
import t3.utils.gui.preferences.LicenseIcons;
import t3.utils.plan.Verbosity;
import t3.utils.query.QuietNamespace;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.Namespace;

/**
 * The table of a database's system.profile entries, newest first, a page at a time: a combo picks
 * all collections or one, Refresh reads the first page again, More the next page, and Explain
 * shows the plan of the selected entry from its execStats.
 */
class QueryProfilerView implements DocumentsViewer {

	private static final String ALL_COLLECTIONS = "(all collections)";

	/**
	 * Formats cell values for the column label providers, which get this view.
	 */
	final IdFormatter valueFormatter = new IdFormatter();
	final Composite mainComposite;
	final Table table;
	final Button explainButton;
	final Combo namespaceCombo;
	/**
	 * Supplies the service and the page size for every fetch.
	 */
	final QueryTaskContext context;
	private final TableViewer tableViewer;
	private final Button moreButton;
	private final Label countLabel;
	/**
	 * The viewer's input is this same list, so changes to it show after tableViewer.refresh().
	 */
	private final java.util.List<Document2> rows = new java.util.ArrayList<>();
	ConnectionInfo connection;
	/**
	 * The find query of the current listing, rebuilt by loadProfile and reused by fetchNextPage.
	 */
	Namespace namespace;
	/**
	 * Null until setConnection; loadProfile returns without fetching while it is null.
	 */
	Namespace profileNamespace;
	/**
	 * Set by the owning panel after construction; explain does nothing while it is null.
	 */
	ExplainView explainView;
	boolean busy;
	private QueryHandle currentQuery;
	/**
	 * Copied from each result; while true, More stays disabled and the count has no "+".
	 */
	private boolean finished;

	QueryProfilerView(Composite parent, ConnectionInfo connection, QueryTaskContext context) {
		this.connection = connection;
		this.context = context;
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(6, false));

		new Label(mainComposite, SWT.NONE).setText("Collection:");
		namespaceCombo = new Combo(mainComposite, SWT.READ_ONLY);
		namespaceCombo.add(ALL_COLLECTIONS);
		namespaceCombo.addSelectionListener(new ProfilerSelectionListener(this));
		Button refreshButton = new Button(mainComposite, SWT.PUSH);
		refreshButton.setText("Refresh");
		refreshButton.addSelectionListener(new ProfilerRefreshListener(this));
		moreButton = new Button(mainComposite, SWT.PUSH);
		moreButton.setText("More");
		moreButton.setEnabled(false);
		moreButton.addListener(SWT.Selection, event -> fetchNextPage());
		explainButton = new Button(mainComposite, SWT.PUSH);
		explainButton.setText("Explain");
		explainButton.setEnabled(false);
		explainButton.addSelectionListener(new ProfilerExplainListener(this));
		countLabel = new Label(mainComposite, SWT.NONE);
		countLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		tableViewer = new TableViewer(mainComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		// One table column per ProfilerColumn, in declaration order, with its title and width.
		for (ProfilerColumn column : ProfilerColumn.values()) {
			TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			viewerColumn.getColumn().setText(column.getTitle());
			viewerColumn.getColumn().setWidth(column.getWidth());
			viewerColumn.setLabelProvider(new ColumnTextProvider(this, column));
		}
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setInput(rows);
		table.addSelectionListener(new TableSelectionGuard(this));
	}

	/** Sets the connection (e.g. another member) and the database whose profile is read. */
	void setConnection(ConnectionInfo connection, String database) {
		this.connection = connection;
		// The profile namespace is rebuilt for each connection, so a member switch reads that
		// member's system.profile.
		profileNamespace = FindQuery.forConnection(connection, database, "system.profile");
		String selected = namespaceCombo.getText();
		namespaceCombo.removeAll();
		namespaceCombo.add(ALL_COLLECTIONS);
		// Collections starting with "system." are left out, so the profile collection itself is
		// never offered.
		for (String collection : connection.getMongoDatabase(database).listCollectionNames()) {
			if (!collection.startsWith("system.")) {
				namespaceCombo.add(database + "." + collection);
			}
		}
		// The previous choice is kept by its text; if the new server lacks it, indexOf gives -1
		// and Math.max selects entry 0, all collections.
		int index = namespaceCombo.indexOf(selected);
		namespaceCombo.select(Math.max(index, 0));
	}

	/**
	 * Reads the first page of the profile (of the collection picked in the combo) into the table.
	 */
	void loadProfile(Namespace namespace, Namespace profileNamespace) {
		if (profileNamespace == null) {
			return;
		}
		Document filter = new Document();
		// Entry 0 is all collections, so only a real collection adds an ns filter.
		if (namespaceCombo.getSelectionIndex() > 0) {
			filter.append("ns", namespaceCombo.getText());
		}
		// Sorting by ts descending puts the newest entries first, so each page goes further back
		// in time.
		this.namespace = FindQuery.forConnection(connection, profileNamespace.getDatabase(), "system.profile")
				.findFilter(filter).sortBy(new Document("ts", -1));
		// The rows are cleared before the fetch, so showResult's appending starts a fresh listing.
		rows.clear();
		tableViewer.refresh();
		explainButton.setEnabled(false);
		context.getService().startFetch(connection, this.namespace, 0, context.getPageSize(), this);
	}

	void refresh() {
		loadProfile(namespace, profileNamespace);
	}

	private void fetchNextPage() {
		// Example: with 50 rows and a page size of 50, this asks for rows 50 up to 100; no handle
		// means no query is started and the loading state stays as it is.
		QueryHandle handle = context.getService().fetchNextPage(connection, namespace, rows.size(), rows.size() + context.getPageSize(), context.getPageSize(), this);
		if (handle != null) {
			startQuery(handle);
		}
	}

	void setLoading(boolean loading) {
		busy = loading;
		// More is enabled only when idle and when the server has more entries.
		moreButton.setEnabled(!loading && !finished);
		// Example: 50 rows not finished show "50+ entries"; 37 finished rows show "37 entries".
		countLabel.setText(loading ? "Loading..." : rows.size() + (finished ? "" : "+") + " entries");
		mainComposite.layout(true, true);
	}

	/** The selected row was accepted; subclasses show its details. */
	public boolean acceptRow(Document2 doc) {
		return doc != null;
	}

	/**
	 * Explains the find of the selected entry again on the server, with execution statistics, in
	 * the explain view; other operations are not explained.
	 */
	void explain() {
		// Nothing is done without a selected row or an explain view.
		if (table.getSelectionCount() == 0 || explainView == null) {
			return;
		}
		Document entry = DocumentConverter.toDocument((Document2) table.getSelection()[0].getData());
		CTabFolder folder = explainView.getTabFolder();
		// The tab that holds the explain view is brought to the front before any result or message
		// is shown.
		for (CTabItem item : folder.getItems()) {
			if (item.getControl() == explainView) {
				folder.setSelection(item);
			}
		}
		Document command = entry.get("command", Document.class);
		String ns = String.valueOf(entry.get("ns"));
		// Only find commands with a namespace containing a dot can be replayed; other entries get
		// a warning and the plan area is hidden.
		if (command == null || !command.containsKey("find") || ns.indexOf('.') < 0) {
			explainView.showInfo("Only a find can be explained; this entry is a " + entry.get("op") + ".", LicenseIcons.WARNING.getBackgroundColor());
			explainView.hideContent();
			return;
		}
		// The namespace is split at its first dot: "shop.orders.archive" gives database "shop" and
		// collection "orders.archive"; a missing filter becomes an empty document.
		FindQuery query = new QuietNamespace(connection, ns.substring(0, ns.indexOf('.')), ns.substring(ns.indexOf('.') + 1))
				.findWithProjection(command.get("filter", new Document()), command.get("projection", Document.class));
		// Sort, skip and limit are applied only when present with the expected types; numeric
		// values are truncated to int.
		if (command.get("sort") instanceof Document) {
			query = query.sortBy(command.get("sort", Document.class));
		}
		if (command.get("skip") instanceof Number) {
			query = query.withSkip(((Number) command.get("skip")).intValue());
		}
		if (command.get("limit") instanceof Number) {
			query = query.withLimit(((Number) command.get("limit")).intValue());
		}
		// The query runs again now, so the statistics are today's, not those recorded in the
		// entry.
		explainView.explain(query, Verbosity.EXECUTION_STATS);
		explainView.showInfo("Plan of the find on " + ns + " profiled at " + entry.get("ts") + " (" + entry.get("millis") + " ms), explained now with execution statistics.",
				LicenseIcons.INFO.getBackgroundColor());
	}

	@Override
	public void asyncExecOnUiThread(Runnable runnable) {
		// Runnables posted after disposal are dropped.
		if (!mainComposite.isDisposed()) {
			mainComposite.getDisplay().asyncExec(runnable);
		}
	}

	@Override
	public boolean isCurrentQuery(QueryHandle handle) {
		// Handles are compared by identity, and null is never current, so only the handle from the
		// latest startQuery counts.
		return handle != null && handle == currentQuery;
	}

	@Override
	public void startQuery(QueryHandle handle) {
		currentQuery = handle;
		setLoading(true);
	}

	@Override
	public void showResult(ProfileResult result, boolean append) {
		// The append flag is not used: items are always appended to rows, and loadProfile clears
		// them first for a new listing.
		finished = result.isFinished();
		for (Object item : (List<?>) result.getResults().getItems()) {
			rows.add((Document2) item);
		}
		tableViewer.refresh();
	}

	@Override
	public void onQueryFinished() {
		namespaceCombo.setEnabled(true);
		setLoading(false);
	}

	public void onQueryFailed(String message, Throwable throwable) {
		namespaceCombo.setEnabled(true);
		setLoading(false);
		countLabel.setText(message);
	}

	@Override
	public void onQueryAborted(ProfileResult result) {
		onQueryFailed("Cancelled", null);
	}

	@Override
	public void onQueryError(ProfileResult result, Throwable throwable) {
		// The label shows the exception's message followed by its cause's message, or by the same
		// message again when there is no cause.
		Throwable cause = throwable.getCause() != null ? throwable.getCause() : throwable;
		onQueryFailed(throwable.getMessage() + " " + cause.getMessage(), throwable);
	}

	@Override
	public boolean isDisposed() {
		return mainComposite.isDisposed();
	}
}
