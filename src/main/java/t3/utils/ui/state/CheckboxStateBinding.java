package t3.utils.ui.state;

import org.eclipse.swt.widgets.Button;

import t3.dataman.gui.MainWindow;
import t3.utils.ui.State;
import t3.utils.ui.StateBinding;
import t3.utils.ui.StateParams;
import t3.utils.ui.StateRegistry;

/**
 * {@link State}-support for {@link Button}-widgets. 
 * Call {@link #bind(Button, String)} to connect a Button with the {@link StateRegistry}.
 * 
 * @see StateRegistry
 */
public class CheckboxStateBinding extends StateBinding {

	/**
	 * Tracks only the selection of a checkbox Button, stored under "checked".
	 */
	private final Button checkbox;

	private CheckboxStateBinding(final Button checkboxWidget) {
		this.checkbox = checkboxWidget;
		// Only selection events mark changed. SWT's setSelection does not send one, so a restore
		// does not mark changed.
		this.checkbox.addSelectionListener(new CheckboxSelectionAdapter(this));
		this.checkbox.addDisposeListener((event) -> { if (MainWindow.getInstance().isRunning()) { unregister(); }});
	}

	/**
	 * Restores the checkbox from saved state data.
	 */
	CheckboxStateBinding(final CheckboxStateData data, final StateParams params) {
		this((Button) params.getParam("checkbox"));
		// Unboxing the Boolean throws NullPointerException if "checked" is missing or null.
		checkbox.setSelection((Boolean)data.getValue("checked"));
	}

	public CheckboxStateData captureState() {
		final CheckboxStateData result = new CheckboxStateData();
		// The boolean is autoboxed, so restoring reads it back as a Boolean.
		result.setValue("checked", checkbox.getSelection());
		return result;
	}

	@Override
	public State createState() {
		return captureState();
	}
	
	//---------------------------------------------------------------------
	// Creation: reuses the binding registered for the key, otherwise creates and registers a new one
	//---------------------------------------------------------------------
	
	private static final String typeName = "CheckboxState";
	
	public static CheckboxStateBinding bind(final Button checkboxWidget, final String key) {
		// The param name "checkbox" must match the one the restoring constructor reads.
		final StateParams params = new StateParams("checkbox",checkboxWidget);
		CheckboxStateBinding checkboxStateBinding = (CheckboxStateBinding) StateRegistry.lookup(CheckboxStateBinding.class, key, params);
		if (checkboxStateBinding == null) {
			checkboxStateBinding = new CheckboxStateBinding(checkboxWidget);
			checkboxStateBinding.register();
		}
		return checkboxStateBinding;
	}
	
}
