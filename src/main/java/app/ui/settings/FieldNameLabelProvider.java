/*
 * Shows a FieldRule's field name through the label escaper in a table column, and an empty string
 * for any other element.
 */
package app.ui.settings;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldRule;
import app.utils.text.TextEscapers;

class FieldNameLabelProvider extends ColumnLabelProvider {

	private final SettingsDialog dialog;

	FieldNameLabelProvider(SettingsDialog dlg) {
		dialog = dlg;
	}

	@Override
	public String getText(Object element) {

		if (element instanceof FieldRule) {
			return TextEscapers.LABEL_ESCAPER.escape(((FieldRule) element).fieldName);
		} else {
			return "";
		}
	}
	
}
