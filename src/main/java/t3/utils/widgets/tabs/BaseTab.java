/*
 * Base for content-pane tabs: a Composite holding an optional connection, with default hooks for
 * title, database, filter, refresh and validation. initialize runs refresh once, and runLater
 * defers work to the UI loop and drops it if the tab is gone. restoreState matches a saved
 * connection id against the open connections and may retry once from the UI loop.
 */
package t3.utils.widgets.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.state.State;

/**
 * A tab of the main window's content pane: the composite shown while its tab is selected. A tab
 * that works on a connection holds it.
 */
public abstract class BaseTab extends Composite {
    private ConnectionInfo connection;

    protected BaseTab(Composite parent, int style) {
        // Starts without a connection, so validate is false until setConnection is called.
        this(parent, style, null);
    }

    protected BaseTab(Composite parent, int style, ConnectionInfo connection) {
        super(parent, style);
        this.connection = connection;
    }

    /** The tab's title in the tab folder. */
    public abstract String getTitle();

    public Composite getComposite() {
        // The tab is itself its composite.
        return this;
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public void setConnection(ConnectionInfo connection) {
        this.connection = connection;
    }

    /** The database the tab works on, or null. */
    public String getDatabase() {
        return null;
    }

    /** The filter the tab's connection panel shows after the namespace, or null. */
    public String getFilter() {
        return null;
    }

    /**
     * Called once the tab is built: reads its content for the first time.
     */
    public void initialize() {
        refresh();
    }

    /** Reads the tab's content again; a tab without server content has nothing to read. */
    public void refresh() {
    }

    /** Lays the tab's widgets out again. */
    public void refreshContent() {
        // Both flags are true, so every descendant is laid out again, not only the changed ones.
        layout(true, true);
    }

    /** Whether the tab's settings can be applied: it has a connection. */
    public boolean validate() {
        return connection != null;
    }

    /** Runs the code on the UI thread later, unless the tab is gone by then. */
    public void runLater(Runnable code) {
        // asyncExec returns at once; the disposal check runs only when the UI loop reaches the
        // code, because the tab may be gone by then.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                code.run();
            }
        });
    }

    /**
     * Takes the saved connection (its "connectionId") back from the open connections, sets it on
     * the tab and hands it to whenConnected; nothing happens when it is no longer there. Tabs are
     * restored before the session's connection manager is set: then this looks once more from the
     * UI loop, which runs after it is set.
     */
    protected void restoreState(State state, Consumer<ConnectionInfo> whenConnected) {
        Object id = state.get("connectionId");
        ConnectionManager manager = ConnectionManager.getInstance();
        if (id != null && manager == null) {
            // Only one deferred retry: if the manager is still missing at that point, the retry
            // does nothing and no further attempt follows.
            runLater(() -> {
                if (ConnectionManager.getInstance() != null) {
                    restoreState(state, whenConnected);
                }
            });
        }
        // Also returns right after scheduling the retry, so no matching happens on this pass.
        if (id == null || manager == null) {
            return;
        }
        for (ConnectionInfo candidate : manager.getConnections()) {
            // Ids are compared as text, so the saved value must equal the string form of the
            // candidate's id.
            if (candidate.getId().toString().equals(id)) {
                setConnection(candidate);
                whenConnected.accept(candidate);
                return;
            }
        }
    }
}
