/*
 * Keeps an SWT Text widget's content in the StateRegistry. bind passes the widget in StateParams
 * under the key text and reuses the binding registered for the key, or creates and registers a new
 * one. Every modification marks the binding changed, and disposing the widget unregisters it only
 * while the main window is running. captureState copies the text out, and the data-based
 * constructor copies it back in.
 */
package t3.utils.ui.state;

import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.MainWindow;
import t3.utils.ui.State;
import t3.utils.ui.StateBinding;
import t3.utils.ui.StateParams;
import t3.utils.ui.StateRegistry;

public final class TextStateBinding extends StateBinding {

	private final Text textWidget;

	private TextStateBinding(final Text textWidget) {
		this.textWidget = textWidget;
		this.textWidget.addModifyListener((event) -> markChanged());
		this.textWidget.addDisposeListener((event) -> { if (MainWindow.getInstance().isRunning()) { unregister(); }});	
	}

	TextStateBinding(final TextStateData data, final StateParams params) {
		this((Text) params.getParam("text"));
		// SWT's setText sends a Modify event, so the listener added just before calls markChanged
		// while restoring.
		textWidget.setText((String)data.getValue("text"));
	}

	public final TextStateData captureState() {
		final TextStateData result = new TextStateData();
		result.setValue("text", textWidget.getText());
		return result;
	}

	@Override
	public State createState() {
		return captureState();
	}
	
	//---------------------------------------------------------------------
	// Creation: reuses the binding registered for the key, otherwise creates and registers a new one
	//---------------------------------------------------------------------
	
	private static final String typeName = "TextState";
	
	public static TextStateBinding bind(final Text text, final String key) {
		final StateParams params = new StateParams("text",text);
		TextStateBinding textStateBinding = (TextStateBinding) StateRegistry.lookup(TextStateBinding.class, key, params);
		if (textStateBinding == null) {
			textStateBinding = new TextStateBinding(text);
			textStateBinding.register();
		}
		return textStateBinding;
	}
	
}
