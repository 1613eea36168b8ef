/*
 * Stores an editor's text under the key text. For restoring, createBinding builds an
 * EditorStateBinding that takes the SourceEditor from StateParams under the key editor and sets
 * that text into it.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.ui.StateParams;
import t3.utils.ui.StateRegistry;

/**
 * A {@link t3.utils.ui.State} for SourceEditor-Widgets (just the plain text)
 * @see EditorStateBinding#bind(t3.utils.text.editor.SourceEditor, String)
 */
public class EditorStateData extends t3.utils.ui.State {

	public EditorStateData() {
	}

	public EditorStateData(final Map m) {
		super(m);
	}

	@Override
	public int kind() {
		return 1;
	}

	@Override
	public String getType() {
		return "EditorState";
	}


	@Override
	public StateRegistry createBinding(final StateParams params) {
		return new EditorStateBinding(this, params);
	}

}
