/*
 * Wraps a ScriptUnit as a list row for the label providers, adding a display index and an optional
 * CTabItem. The description and tooltip both come from the unit's ConnectionLabel, the styled text
 * from the unit's source, and the target text from its ScriptTarget.
 */
package t3.dataman.gui.scriptmodel;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class ScriptUnitItem implements ScriptItemView {
	private int index;
	private ScriptUnit unit;
	/**
	 * Null until setTabItem is called.
	 */
	private CTabItem tabItem;

	public ScriptUnitItem(int index, ScriptUnit unit) {
		this.index = index;
		this.unit = unit;
	}

	@Override
	public String getDescription() {
		return unit.getLabel().getText();
	}

	@Override
	public StyledString getStyledText() {
		return unit.getSource().getStyledText();
	}

	@Override
	public String getTargetText() {
		// A unit without a target shows no text, and an invalid path shows the stored invalid path
		// instead of the container description.
		if (unit.getTarget() == null) {
			return "";
		} else if (!unit.getTarget().isPathValid()) {
			return unit.getTarget().getInvalidPath();
		}

		return unit.getTarget().describe();
	}

	@Override
	public String getToolTip() {
		return unit.getLabel().getText();
	}

	public int getIndex() {
		return index;
	}

	public CTabItem getTabItem() {
		return tabItem;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTabItem(CTabItem tabItem) {
		this.tabItem = tabItem;
	}

	public ScriptUnit getUnit() {
		return unit;
	}
}
