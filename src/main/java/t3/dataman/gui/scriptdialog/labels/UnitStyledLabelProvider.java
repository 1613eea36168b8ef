/*
 * Column label provider that takes both the tooltip and the styled cell text from the row's
 * ScriptItemView, so the view object decides how the row looks. Implementing IStyledLabelProvider
 * lets it be wrapped by a DelegatingStyledCellLabelProvider.
 */
package t3.dataman.gui.scriptdialog.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.scriptmodel.ScriptItemView;

public class UnitStyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {
	@Override
	public String getToolTipText(Object element) {
		var scriptItem = (ScriptItemView) element;
		return scriptItem.getToolTip();
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}

	@Override
	public StyledString getStyledText(Object element) {
		// For a ScriptUnitItem this is the styled text of the unit's source.
		var scriptItem = (ScriptItemView) element;
		return scriptItem.getStyledText();
	}
}
