/*
 * Column label provider that shows a ScriptUnitItem's index as the cell text and returns no text
 * for any other ScriptItemView.
 */
package t3.dataman.gui.scriptdialog.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.scriptmodel.ScriptItemView;
import t3.dataman.gui.scriptmodel.ScriptUnitItem;

public class UnitIndexLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		var scriptItem = (ScriptItemView) element;
		// Other ScriptItemView rows get null; an element that is not a ScriptItemView fails the
		// cast above.
		if (scriptItem instanceof ScriptUnitItem) {
			return Integer.toString(((ScriptUnitItem) scriptItem).getIndex());
		}

		return null;
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}
}
