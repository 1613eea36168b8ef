package t3.utils.ui.state;

import java.util.Map;

import t3.utils.ui.StateParams;
import t3.utils.ui.StateRegistry;

/**
 * A {@link t3.utils.ui.State} for Combo-Widgets (selected text + all items of the combo)
 * @see ComboStateBinding#bind(org.eclipse.swt.widgets.Combo, String)
 */
public class ComboStateData extends t3.utils.ui.State {

	/**
	 * Empty state, filled through setValue by ComboStateBinding.captureState.
	 */
	public ComboStateData() {
	}

	public ComboStateData(final Map m) {
		super(m);
	}

	@Override
	public int kind() {
		return 1;
	}

	@Override
	public String getType() {
		// Same string as ComboStateBinding's typeName constant.
		return "ComboState";
	}


	@Override
	public StateRegistry createBinding(final StateParams params) {
		return new ComboStateBinding(this, params);
	}

}
