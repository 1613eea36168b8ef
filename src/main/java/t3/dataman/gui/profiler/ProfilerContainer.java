/*
 * Hosts one database's profiler as a tab: it fills itself with a ProfilerPanel and reports a title
 * built from the database name.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ConnectionInfo;
import t3.utils.widgets.tabs.BaseTab;

/**
 * The query profiler tab of a database in the content pane.
 */
public class ProfilerContainer extends BaseTab {

	final ProfilerPanel panel;
	private final String title;

	public ProfilerContainer(Composite parent, ConnectionInfo connection, String database) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		// With database "shop" the title is "Profiler: shop".
		title = "Profiler: " + database;
		// The panel is created last, after the FillLayout is set, so it fills the whole tab.
		panel = new ProfilerPanel(this, connection, database);
	}

	@Override
	public String getTitle() {
		return title;
	}
}
