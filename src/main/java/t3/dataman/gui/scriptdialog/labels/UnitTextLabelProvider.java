/*
 * Column label provider whose cell text is the row's target text from ScriptItemView.
 */
package t3.dataman.gui.scriptdialog.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.scriptmodel.ScriptItemView;

public class UnitTextLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		// For a ScriptUnitItem this is empty when there is no target, the stored invalid path when
		// the path is marked invalid, and otherwise the target's description.
		var scriptItem = (ScriptItemView) element;
		return scriptItem.getTargetText();
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}
}
