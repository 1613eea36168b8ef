/*
 * Shows a tab's connection, database and optional collection as one label in the parent's grid;
 * create builds the text once, and setConnection rebuilds it when the tab's connection changes.
 */
package t3.dataman.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.ConnectionInfo;

/**
 * The header strip of a tab: the connection and the database (and collection) it works on.
 */
public final class ConnectionPanel {
    private final Label label;
    private final String database;
    /**
     * Empty unless the panel was created for a collection.
     */
    private final Optional<String> collection;
    private ConnectionInfo connection;

    private ConnectionPanel(Composite parent, String database, Optional<String> collection) {
        this.database = database;
        this.collection = collection;
        label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /**
     * The panel for the connection's database; the filter, when there is one, is shown after it.
     */
    public static ConnectionPanel create(Composite parent, ConnectionInfo connection, String database, String filter, ConnectionKind kind,
            Optional<String> collection) {
        // The collection is kept only for COLLECTION; for DATABASE any given collection is
        // ignored.
        ConnectionPanel panel = new ConnectionPanel(parent, database, kind == ConnectionKind.COLLECTION ? collection : Optional.empty());
        panel.setConnection(connection);
        if (filter != null) {
            // The filter is appended after three spaces; a later setConnection rewrites the label
            // without it.
            panel.label.setText(panel.label.getText() + "   " + filter);
        }
        return panel;
    }

    public void setConnection(ConnectionInfo connection) {
        this.connection = connection;
        String text = (connection == null ? "(not connected)" : connection.getName()) + " > " + database;
        // Connection h1:27017, database shop and collection orders give h1:27017 > shop > orders;
        // with no connection the text starts with (not connected).
        label.setText(collection.map(name -> text + " > " + name).orElse(text));
    }

    public ConnectionInfo getConnection() {
        return connection;
    }
}
