/*
 * Describes the bundled JDBC drivers on a page that adds no controls, so no driver setting is read
 * or stored here.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The JDBC drivers page (paid editions).
 */
public class JdbcDriversSettingsPage extends SimpleSettingsPage {

    public JdbcDriversSettingsPage(Composite parent) {
        super(parent, "JDBC drivers for the SQL connections of SQL import and SQL to documents come with the application: MariaDB/MySQL and PostgreSQL.");
    }
}
