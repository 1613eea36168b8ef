/*
 * While the exclusive toggle is selected, the exclusive option is cleared and disabled; clearing
 * the toggle re-enables the option without changing its check state.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ModeToggleListener extends SelectionAdapter {

	private final SettingsDialog dialog;

	ModeToggleListener(SettingsDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		if (dialog.exclusiveToggle.getSelection()) {
			dialog.exclusiveOption.setSelection(false);
			dialog.exclusiveOption.setEnabled(false);
		} else {
			dialog.exclusiveOption.setEnabled(true);
		}
	}
};
