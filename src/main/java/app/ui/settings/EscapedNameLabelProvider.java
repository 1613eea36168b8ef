/*
 * Shows each FieldRule's field name after escaping it with the label escaper; elements that are
 * not FieldRule instances get an empty label.
 */
package app.ui.settings;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldRule;
import app.utils.text.TextEscapers;

class EscapedNameLabelProvider extends ColumnLabelProvider {
	
	private final SettingsDialog dialog;
	
	EscapedNameLabelProvider(SettingsDialog dlg) {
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
