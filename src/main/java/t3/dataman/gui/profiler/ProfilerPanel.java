/*
 * Builds the profiler UI of one database and drives it: the connect to the replica set and the
 * first status read start at the same time in the constructor, and every worker result is posted
 * back through asyncExec, which drops it once the panel is disposed. The shared ConnectionHolder
 * decides which member loadStatus and updateProfiling talk to, and members maps each combo index
 * to its connection. Controls start disabled; showStatus enables them by privilege, and showError
 * enables them unless the server is unsupported or denies permission.
 */
package t3.dataman.gui.profiler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.Document2;
import t3.dataman.gui.profiler.model.PermissionFlags;
import t3.dataman.gui.profiler.status.ProfilerErrorCode;
import t3.dataman.gui.profiler.status.ProfilerException;
import t3.dataman.gui.profiler.status.ProfilerSession;
import t3.utils.concurrent.QueryExecutors;
import t3.utils.connman.ConnectionInfo;
import t3.utils.conversion.DocumentConverter;
import t3.utils.explain.ui.ExplainView;
import t3.utils.explain.ui.TabType;

/**
 * The query profiler of one database: the status (ON/OFF) with the user's privileges, On/Off and
 * a filter that Reset sets on the server, the replica-set member whose profile is shown, the
 * table of entries, and below it the details and the plan of the selected entry.
 */
class ProfilerPanel extends Composite {

	/**
	 * Rows per fetch, handed to the table through QueryTaskContext.
	 */
	private static final int PAGE_SIZE = 50;

	final Button onButton;
	final Button offButton;
	/**
	 * The level chosen in the UI: On sets it, showStatus overwrites it with what the server
	 * reports, and updateProfiling sends it.
	 */
	boolean profilingEnabled;
	private final String database;
	private final ConnectionHolder holder;
	private final ProfilerStatusService service = new ProfilerStatusService();
	private final HoverCanvas statusBadge;
	private final StyledText statusText;
	private final Combo memberCombo;
	final Text filterText;
	private final Button resetButton;
	final AdvancedProfilerView view;
	private final Text detailsText;
	/**
	 * Index i matches combo entry i and index 0 is the original connection; it stays empty until
	 * onConnected runs.
	 */
	private final List<ConnectionInfo> members = new ArrayList<>();

	ProfilerPanel(ProfilerContainer container, ConnectionInfo connection, String database) {
		super(container, SWT.NONE);
		this.database = database;
		this.holder = new ConnectionHolder(connection);
		setLayout(new GridLayout(1, false));

		Composite header = new Composite(this, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		header.setLayout(new GridLayout(9, false));
		new Label(header, SWT.NONE).setText("Profiling:");
		// Clicking the badge reads the status again on the current member.
		statusBadge = new HoverCanvas(header, this::loadStatus);
		statusBadge.setToolTipText("Read the profiling status again");
		new Label(header, SWT.NONE).setText("Server:");
		memberCombo = new Combo(header, SWT.READ_ONLY);
		memberCombo.add(connection.getDescription());
		memberCombo.select(0);
		// The combo index is used as an index into members, so both must keep the same order.
		memberCombo.addListener(SWT.Selection, event -> selectMember(memberCombo.getSelectionIndex()));
		onButton = new Button(header, SWT.RADIO);
		onButton.setText("On");
		onButton.addListener(SWT.Selection, event -> profilingEnabled = onButton.getSelection());
		offButton = new Button(header, SWT.RADIO);
		offButton.setText("Off");
		offButton.addSelectionListener(new ProfilerToggleListener(this));
		new Label(header, SWT.NONE).setText("Filter:");
		filterText = new Text(header, SWT.BORDER);
		filterText.setMessage("{ \"millis\": { \"$gte\": 0 } }  (empty: slower than slowms)");
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		resetButton = new Button(header, SWT.PUSH);
		resetButton.setText("Reset");
		resetButton.setToolTipText("Set the profiling level with this filter on the server");
		resetButton.addSelectionListener(new ProfilerResetListener(container));
		statusText = new StyledText(this, SWT.READ_ONLY | SWT.WRAP);
		statusText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		statusText.setBackground(getBackground());

		SashForm sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		view = new AdvancedProfilerView(this, sash, connection, new QueryTaskContext(service, PAGE_SIZE));
		CTabFolder folder = new CTabFolder(sash, SWT.BORDER | SWT.BOTTOM);
		CTabItem detailsItem = new CTabItem(folder, SWT.NONE);
		detailsItem.setText("Details");
		detailsText = new Text(folder, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		detailsItem.setControl(detailsText);
		CTabItem explainItem = new CTabItem(folder, SWT.NONE);
		explainItem.setText("Explain");
		view.explainView = new ExplainView(folder, TabType.QUERY_PROFILER);
		explainItem.setControl(view.explainView);
		folder.setSelection(detailsItem);
		folder.addSelectionListener(new ExplainTabListener(this));
		sash.setWeights(1, 1);

		// Nothing can be changed or read until the server's status and privileges are known.
		setControlsEnabled(false);
		setResultsEnabled(false);
		// The connect and the status read run concurrently; the status read does not wait for the
		// member list.
		ProfilerFuture connect = new ProfilerConnector().connect(connection.getTarget(), holder);
		addDisposeListener(new ConnectionCloser(this, connect));
		// The consumer runs on the connect's thread, so the update is moved to the UI thread.
		connect.whenDone(result -> asyncExec(() -> onConnected(result)));
		loadStatus();
	}

	/**
	 * Disposal is checked before posting, because getDisplay fails on a disposed widget, and again
	 * when the runnable runs, since the panel may be closed in between.
	 */
	private void asyncExec(Runnable runnable) {
		if (!isDisposed()) {
			getDisplay().asyncExec(() -> {
				if (!isDisposed()) {
					runnable.run();
				}
			});
		}
	}

	/** Lists the other replica-set members that the connector reached, and its errors. */
	private void onConnected(Object result) {
		// On an error the combo keeps only the original entry and members stays empty.
		if (result instanceof ErrorResult) {
			showMessage(new StyledString("Connection error: " + ((ErrorResult) result).getError().getMessage(), StyledString.COUNTER_STYLER));
			return;
		}
		ConnectionListResult list = (ConnectionListResult) result;
		members.clear();
		// The original connection goes first so that combo entry 0 and members index 0 match.
		members.add(holder.getOriginalConnection());
		for (Object member : list.getConnections()) {
			members.add((ConnectionInfo) member);
			memberCombo.add(((ConnectionInfo) member).getDescription());
		}
		// The combo grows with the new entries, so the header is laid out again.
		memberCombo.getParent().layout(true, true);
		if (list.hasError()) {
			showMessage(new StyledString(list.getErrorMessage(), StyledString.COUNTER_STYLER));
		}
	}

	private void selectMember(int index) {
		// Before onConnected fills members, every selection falls outside the range and is
		// ignored.
		if (index >= 0 && index < members.size()) {
			holder.setCurrentConnection(members.get(index));
			loadStatus();
		}
	}

	/**
	 * Reads the privileges and the status on a worker, then shows them and, when profiling is on,
	 * the first page of entries.
	 */
	private void loadStatus() {
		// Captured before submitting, so switching member during the read does not change which
		// server this read and its displayed result belong to.
		ConnectionInfo connection = holder.getCurrentConnection();
		setControlsEnabled(false);
		QueryExecutors.executor.submit(() -> {
			try {
				byte privileges = service.getRequiredPrivileges(connection, database);
				ProfilerSession session = service.getProfilingStatus(connection, database);
				asyncExec(() -> showStatus(connection, session, privileges));
			} catch (ProfilerException e) {
				asyncExec(() -> showError(e.getErrorCode()));
			} catch (RuntimeException e) {
				asyncExec(() -> showMessage(new StyledString("Error: " + e.getMessage(), StyledString.COUNTER_STYLER)));
			}
		});
	}

	/**
	 * Sets the level chosen with On/Off and the filter on the server, then shows the status that
	 * the server reports.
	 */
	void updateProfiling() {
		Document filter;
		try {
			// The filter is sent only when enabling and only if the text is not blank: Off, or On
			// with an empty field, sends null.
			filter = profilingEnabled && StringUtils.isNotBlank(filterText.getText()) ? Document.parse(filterText.getText()) : null;
		} catch (RuntimeException e) {
			showMessage(new StyledString("The filter is not a JSON document: " + e.getMessage(), StyledString.COUNTER_STYLER));
			// Controls are enabled again so the user can correct the filter.
			setControlsEnabled(true);
			return;
		}
		ConnectionInfo connection = holder.getCurrentConnection();
		// Copied so the worker uses the choice at the time of the click, even if the radio buttons
		// change meanwhile.
		boolean enable = profilingEnabled;
		QueryExecutors.executor.submit(() -> {
			try {
				// The level is set before the privileges are read, and the session that
				// setProfilingLevel returns is the one shown.
				ProfilerSession session = service.setProfilingLevel(connection, database, filter, enable);
				byte privileges = service.getRequiredPrivileges(connection, database);
				asyncExec(() -> showStatus(connection, session, privileges));
			} catch (ProfilerException e) {
				asyncExec(() -> showError(e.getErrorCode()));
			} catch (IllegalArgumentException e) {
				// A ProfilerException wrapped as the cause keeps its own code; any other
				// IllegalArgumentException is reported as a failed set.
				ProfilerErrorCode code = e.getCause() instanceof ProfilerException ? ((ProfilerException) e.getCause()).getErrorCode()
						: ProfilerErrorCode.UNABLE_TO_SET_PROFILING_STATUS;
				asyncExec(() -> showError(code));
			}
		});
	}

	private void showStatus(ConnectionInfo connection, ProfilerSession session, byte privileges) {
		// The radio buttons and the badge follow the server's answer, not the last choice in the
		// UI.
		profilingEnabled = session.isEnabled();
		onButton.setSelection(profilingEnabled);
		offButton.setSelection(!profilingEnabled);
		statusBadge.setText(profilingEnabled ? "ON" : "OFF");
		// Without a filter on the server, the text the user typed stays in the field.
		if (session.getFilter() != null) {
			filterText.setText(session.getFilter().toJson());
		}
		StyledString message = service.getStatusMessage(session);
		if (message == null) {
			// Fallback when the service gives no message, for example "Level 1, slowms 100, sample
			// rate 1.0."
			message = new StyledString("Level " + session.getLevel() + ", slowms " + session.getSlowms() + ", sample rate " + session.getSampleRate()
					+ (session.getFilter() == null ? "" : ", filter " + session.getFilter().toJson()) + ".");
		}
		message.append("  Your privileges: " + describe(privileges), StyledString.DECORATIONS_STYLER);
		showMessage(message);
		// Example: privileges 2 (read only) give disabled On/Off/Reset, but an enabled table when
		// profiling is on.
		setControlsEnabled(PermissionFlags.canEnable(privileges));
		// Entries are loaded only when profiling is on and the user can read system.profile;
		// otherwise the table is disabled and left as it is.
		boolean readable = profilingEnabled && PermissionFlags.canRead(privileges);
		setResultsEnabled(readable);
		if (readable) {
			view.setConnection(connection, database);
			view.refresh();
		}
	}

	private static String describe(byte privileges) {
		// Examples: 8 gives "all actions."; 6 gives "read system.profile, enable the profiler."; 1
		// matches no name and gives the "none" text.
		if ((privileges & PermissionFlags.ANY_ACTION) != 0) {
			return "all actions.";
		}
		List<String> names = new ArrayList<>();
		if ((privileges & PermissionFlags.READ_PROFILE) != 0) {
			names.add("read system.profile");
		}
		if ((privileges & PermissionFlags.ENABLE_PROFILER) != 0) {
			names.add("enable the profiler");
		}
		return names.isEmpty() ? "none (needs enableProfiler and find on system.profile)." : String.join(", ", names) + ".";
	}

	private void showError(ProfilerErrorCode code) {
		statusBadge.setText("?");
		showMessage(code.getStyledFullMessage());
		// UNSUPPORTED and NO_PERMISSION keep the controls disabled, since retrying cannot help;
		// other errors allow another attempt.
		setControlsEnabled(code != ProfilerErrorCode.UNSUPPORTED && code != ProfilerErrorCode.NO_PERMISSION);
		setResultsEnabled(false);
	}

	private void showMessage(StyledString message) {
		statusText.setText(message.getString());
		statusText.setStyleRanges(message.getStyleRanges());
		layout(true, true);
	}

	/** Shows the selected entry as JSON in the Details tab. */
	void showDetails(Document2 doc) {
		// A null entry clears the tab; otherwise the entry is converted and printed as indented
		// JSON.
		detailsText.setText(doc == null ? "" : DocumentConverter.toDocument(doc).toJson(org.bson.json.JsonWriterSettings.builder().indent(true).build()));
	}

	void setControlsEnabled(boolean enabled) {
		onButton.setEnabled(enabled);
		offButton.setEnabled(enabled);
		filterText.setEnabled(enabled);
		resetButton.setEnabled(enabled);
	}

	void setResultsEnabled(boolean enabled) {
		// Enabling the view's main composite enables or disables all its children at once.
		view.mainComposite.setEnabled(enabled);
	}
}
