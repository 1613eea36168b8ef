/*
 * When the all-fields radio becomes selected, clears the specific-fields and ignored-fields radios
 * and asks the dialog to switch among the three panes given at construction. Selections that leave
 * the all-fields radio cleared change nothing.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ModeSwitchListener extends SelectionAdapter {

	private final SettingsDialog dialog;
	private final Composite firstPane;
	private final Composite secondPane;
	private final Composite thirdPane;
	
	ModeSwitchListener(SettingsDialog dialog, Composite firstPane, Composite secondPane, Composite thirdPane) {
		this.dialog = dialog;
		this.firstPane = firstPane;
		this.secondPane = secondPane;
		this.thirdPane = thirdPane;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		if (dialog.allFieldsRadio.getSelection()) {
			dialog.specificFieldsRadio.setSelection(false);
			dialog.ignoredFieldsRadio.setSelection(false);
			dialog.switchPanes(firstPane, secondPane, thirdPane);
		}
	}
}
