/*
 * Labels a column with a FieldRule's field name passed through the label escaper, and shows an
 * empty string for any other element.
 */
package app.ui.settings;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldRule;
import app.utils.text.TextEscapers;

class EscapedFieldLabelProvider extends ColumnLabelProvider {

	private final SettingsDialog dialog;
	
	EscapedFieldLabelProvider(SettingsDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public String getText(Object element) {

		if (element instanceof FieldRule) {
			String fieldName = ((FieldRule)element).fieldName;
			return TextEscapers.LABEL_ESCAPER.escape(fieldName);
		} else {
			return "";
		}
	}
}
