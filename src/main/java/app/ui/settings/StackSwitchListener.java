/*
 * Switches a StackLayout between two panes by the dialog's stack toggle, copying text between the
 * dialog's first and second text fields. When the toggle is selected, the second text receives the
 * first's content and the first pane is shown; otherwise the reverse happens.
 */
package app.ui.settings;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class StackSwitchListener extends SelectionAdapter {

	private final StackLayout stack;
	private final Composite firstPane;
	private final Composite secondPane;
	private final Composite container;
	private final SettingsDialog dialog;

	StackSwitchListener(SettingsDialog dialog, StackLayout stack, Composite firstPane, Composite secondPane, Composite container) {
		this.dialog = dialog;
		this.stack = stack;
		this.firstPane = firstPane;
		this.secondPane = secondPane;
		this.container = container;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (dialog.stackToggle.getSelection()) {
			dialog.secondText.setText(dialog.firstText.getText());
			stack.topControl = firstPane;
		} else {
			dialog.firstText.setText(dialog.secondText.getText());
			stack.topControl = secondPane;
		}
		// Changing topControl has no visible effect until the container lays out again, so this
		// layout call is required.
		container.layout(true, true);
	}
}
