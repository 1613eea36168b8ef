/*
 * Switches a StackLayout between two panes by the dialog's view toggle, copying text between the
 * first and second view text fields. When the toggle is selected, the second view text takes the
 * first's content and the first pane is shown; otherwise the reverse happens.
 */
package app.ui.settings;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ViewSwitchListener extends SelectionAdapter {

	private final StackLayout stack;
	private final Composite firstPane;
	private final Composite secondPane;
	private final Composite container;
	private final SettingsDialog dialog;

	ViewSwitchListener(SettingsDialog dialog, StackLayout stack, Composite firstPane, Composite secondPane, Composite container) {
		this.dialog = dialog;
		this.stack = stack;
		this.firstPane = firstPane;
		this.secondPane = secondPane;
		this.container = container;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (dialog.viewToggle.getSelection()) {
			dialog.secondViewText.setText(dialog.firstViewText.getText());
			stack.topControl = firstPane;
		} else {
			dialog.firstViewText.setText(dialog.secondViewText.getText());
			stack.topControl = secondPane;
		}
		// A new topControl only shows after the container lays out again, so this call is
		// required.
		container.layout(true, true);
	}
}
