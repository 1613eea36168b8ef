/*
 * Turns a FieldRuleList input into table rows by returning its rule list as an array. Any other
 * input, null included, gives an empty array, so the table shows nothing. The dispose and
 * input-change callbacks need no cleanup or refresh here.
 */
package app.ui.settings;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.compare.FieldRule;
import app.compare.FieldRuleList;

class ItemContentProvider implements IStructuredContentProvider {
	
	private final SettingsDialog dialog;
	
	ItemContentProvider(SettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public Object[] getElements(Object inputElement) {

		if (inputElement instanceof FieldRuleList) {
			FieldRuleList list = (FieldRuleList)inputElement;
			List<FieldRule> ruleList = list.getRuleList();
			return ruleList.toArray();
		}

		return new Object[] {};
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
