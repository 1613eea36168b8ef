/*
 * Lets a table cell edit a FieldRule's field name through an editable combo whose choices are the
 * sorted full paths of a loaded document. loadOptions fills the choices, getCellEditor builds the
 * combo, getValue finds the matching index, and setValue writes the combo's typed or chosen text
 * back into the rule.
 */
package app.ui.settings;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;

import app.compare.FieldRule;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.text.TextEscapers;

public class FieldNameEditingSupport extends EditingSupport {

	private final TableViewer viewer;
	private ComboBoxCellEditor editor;
	private String[] options = new String[0];
	private int optionCount = 0;

	public FieldNameEditingSupport(TableViewer viewer) {

		super(viewer);
		this.viewer = viewer;
	}

	/**
	 * A null document keeps the previous choices. Paths are sorted, so indexes refer to sorted
	 * order: paths b and a become options a, b, and a rule named b maps to index 1.
	 */
	public void loadOptions(Document2 document) {
		
		if (document == null) {
			return;
		}

		List<DocumentNode> list = document.getNodes(false);
		optionCount = list.size();
		options = new String[optionCount];
		for (int i = 0; i < optionCount; i++) {
			options[i] = list.get(i).getFullPath();
		}
		Arrays.sort(options);
	}

	@Override
	protected CellEditor getCellEditor(Object element) {

		// The editor is kept in a field because setValue and getValue read its combo control.
		editor = new ComboBoxCellEditor(viewer.getTable(), options, SWT.DROP_DOWN);
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof FieldRule;
	}

	@Override
	protected void setValue(Object object, Object value) {

		if (object instanceof FieldRule) {
			try {
				// Text is read from the combo rather than from value, so a typed name that is not
				// among the options is still stored.
				CCombo control = (CCombo)editor.getControl();
				String text = control.getText();
				FieldRule rule = ((FieldRule) object);
				rule.fieldName = text;
				viewer.update(object, null);
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	protected Object getValue(Object object) {

		String name = "";
		if (object instanceof FieldRule) {

			String fieldName = ((FieldRule) object).fieldName;
			if (fieldName == null) {
				return -1;
			}

			for (int i = 0; i < options.length; i++) {
				if (options[i].equals(fieldName)) {
					return i;
				}
			}

			// Name was not found, add it to the list.
			if (!Strings.isNullOrEmpty(fieldName)) {

				try {
					CCombo control = (CCombo)editor.getControl();
					options = Arrays.copyOf(options, optionCount + 1);
					options[optionCount] = fieldName;
					control.setItems(options);
					return optionCount;
				} catch (Exception e) {
					
				}
			}
		}
		
		
		return -1;
	}
}
