package t3.utils.ui.state;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import t3.dataman.gui.MainWindow;
import t3.utils.ui.State;
import t3.utils.ui.StateBinding;
import t3.utils.ui.StateParams;
import t3.utils.ui.StateRegistry;

/**
 * {@link State}-support for {@link Combo}-widgets. 
 * Call {@link #bind(Combo, String)} to connect a Combo with the {@link StateRegistry}.
 * 
 * @see StateRegistry
 */
public final class ComboStateBinding extends StateBinding {

	private final Combo combo;

	private ComboStateBinding(final Combo combo) {
		this.combo = combo;
		// Selection and modify listeners both mark changed, so a pick from the list and typed text
		// are both tracked.
		this.combo.addSelectionListener(new ComboSelectionAdapter(this));
		this.combo.addModifyListener((event) -> markChanged());
		this.combo.addDisposeListener((event) -> { if (MainWindow.getInstance().isRunning()) { unregister(); }});
	}

	/**
	 * Restores the combo from saved state data.
	 */
	ComboStateBinding(final ComboStateData state, final StateParams params) {
		this((Combo) params.getParam("combo"));
		// The stored items replace the combo's current items before the text is looked up.
		final List<String> itemList = (List<String>) state.getValue("items");
		final String[] itemArray = (String[]) itemList.toArray(new String[itemList.size()]);
		combo.setItems(itemArray);
		String text = (String)state.getValue("text");
		// indexOf needs an exact match. For example, items ["a","b"] with text "b" selects index
		// 1.
		int idx = combo.indexOf(text);
		if (idx >= 0) {
			combo.select(idx);
			// SWT's select does not send a Selection event, so it is sent here to run markChanged
			// and other listeners.
			combo.notifyListeners(SWT.Selection, new Event());
		} else {
			if (allowsFreeText()) {
				// Combo does allow free-text input, so we must not constrain input
				combo.setText(text);
			} else {
				// Combo does NOT allow free-text input, so we must select one of existing items
				combo.select(0);
				combo.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	private boolean allowsFreeText() {
		// If SWT.READ_ONLY is set, then the combo is limited to one existing entry at a time. If it is not set, the user can type any text into the the text field.
		return (combo.getStyle() & SWT.READ_ONLY) == 0;
	}
	
	public ComboStateData captureState() {
		final ComboStateData s = new ComboStateData();
		s.setValue("text", combo.getText());
		// Stored as a List because the restoring constructor casts "items" to List<String>.
		s.setValue("items", Arrays.stream(combo.getItems()).collect(Collectors.toList()));
		return s;
	}

	@Override
	public State createState() {
		return captureState();
	}
	
	//---------------------------------------------------------------------
	// Creation: reuses the binding registered for the key, otherwise creates and registers a new one
	//---------------------------------------------------------------------
	
	private static final String typeName = "ComboState";
	
	public static ComboStateBinding bind(final Combo combo, final String key) {
		final StateParams params = new StateParams("combo",combo);
		ComboStateBinding comboStateBinding = (ComboStateBinding) StateRegistry.lookup(ComboStateBinding.class, key, params);
		if (comboStateBinding == null) {
			comboStateBinding = new ComboStateBinding(combo);
			comboStateBinding.register();
		}
		return comboStateBinding;
	}
	
}
