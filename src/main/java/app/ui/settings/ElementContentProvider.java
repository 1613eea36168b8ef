/*
 * Supplies table rows from a FieldRuleList by returning its rule list as an array; any other
 * input, null included, yields no rows. Dispose and input changes need no work here.
 */
package app.ui.settings;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.compare.FieldRuleList;

class ElementContentProvider implements IStructuredContentProvider {
	
	private final SettingsDialog dialog;
	
	ElementContentProvider(SettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public Object[] getElements(Object inputElement) {

		if (inputElement instanceof FieldRuleList) {
			FieldRuleList ruleList = (FieldRuleList)inputElement;
			return ruleList.getRuleList().toArray();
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
