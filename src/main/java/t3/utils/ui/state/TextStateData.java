/*
 * Stores a Text widget's content under the key text. createBinding delegates to newBinding, which
 * builds a TextStateBinding that takes the widget from StateParams under the key text and restores
 * the content.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.ui.StateParams;
import t3.utils.ui.StateRegistry;

/**
 * A {@link t3.utils.ui.State} for Text-Widgets (just the plain text)
 * @see TextStateBinding#bind(org.eclipse.swt.widgets.Text, String)
 */
public class TextStateData extends t3.utils.ui.State {

	public TextStateData() {
	}

	public TextStateData(final Map m) {
		super(m);
	}

	@Override
	public int kind() {
		return 1;
	}

	@Override
	public String getType() {
		return "TextState";
	}

	public TextStateBinding newBinding(final StateParams params) {
		return new TextStateBinding(this, params);
	}

	@Override
	public StateRegistry createBinding(final StateParams params) {
		return newBinding(params);
	}

}
