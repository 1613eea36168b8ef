/*
 * Shows a FieldRule's match type as text in its column, and an empty string for other elements.
 */
package app.ui.settings;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldRule;

class ValueLabelProvider extends ColumnLabelProvider {
	
	private final SettingsDialog dialog;

	ValueLabelProvider(SettingsDialog dlg) {
		dialog = dlg;
	}

	@Override
	public String getText(Object element) {

		if (element instanceof FieldRule) {
			return ((FieldRule) element).matchType.toString();
		} else {
			return "";
		}
	}

}
