/*
 * Holds a checkbox's saved selection under the key checked. When restoring, createBinding builds a
 * CheckboxStateBinding from this data and from StateParams, which must carry the Button under the
 * key checkbox.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.ui.StateParams;
import t3.utils.ui.StateRegistry;

/**
 * A {@link t3.utils.ui.State} for checkbox Button-Widgets (the selection).
 * 
 * @see CheckboxStateBinding#bind(org.eclipse.swt.widgets.Button, String)
 */
public class CheckboxStateData extends t3.utils.ui.State {

	public CheckboxStateData() {
	}

	public CheckboxStateData(final Map m) {
		super(m);
	}

	@Override
	public int kind() {
		return 1;
	}

	@Override
	public String getType() {
		return "CheckboxState";
	}


	@Override
	public StateRegistry createBinding(final StateParams params) {
		return new CheckboxStateBinding(this, params);
	}

}
