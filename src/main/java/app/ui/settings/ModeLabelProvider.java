/*
 * Shows a FieldRule's match type as text in a column, and an empty string for any other element.
 */
package app.ui.settings;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldRule;

class ModeLabelProvider extends ColumnLabelProvider {
	
	private final SettingsDialog dialog;

	ModeLabelProvider(SettingsDialog dlg) {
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
