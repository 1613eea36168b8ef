/*
 * Keeps a SourceEditor's text in the StateRegistry. bind reuses the binding the registry already
 * has for the key, or creates and registers a new one. captureState copies the text into
 * EditorStateData, and the data-based constructor restores it. Edits mark the binding changed
 * through a document listener, which EditorTextInputListener moves to each new document when the
 * viewer's input is replaced. Disposing the editor unregisters the binding only while the main
 * window is running.
 */
package t3.utils.ui.state;

import t3.dataman.gui.MainWindow;
import t3.utils.text.editor.SourceEditor;
import t3.utils.ui.State;
import t3.utils.ui.StateBinding;
import t3.utils.ui.StateParams;
import t3.utils.ui.StateRegistry;

/**
 * {@link State}-support for {@link SourceEditor}-widgets. 
 * Call {@link #bind(SourceEditor, String)} to connect an editor with the {@link StateRegistry}.
 * 
 * @see StateRegistry
 */
public class EditorStateBinding extends StateBinding {

	private final SourceEditor editor;
	
	private EditorStateBinding(final SourceEditor editor) {
		this.editor = editor;
		
		final EditorDocumentListener documentListener = new EditorDocumentListener(this);
		
		this.editor.addDisposeListener(event -> { if (MainWindow.getInstance().isRunning()) { unregister(); }});
		this.editor.getDocument().addDocumentListener(documentListener);
		// Without this, replacing the viewer's document would leave the listener on the old
		// document, and later edits would go unnoticed.
		this.editor.getTextViewer().addTextInputListener(new EditorTextInputListener(this, documentListener));
		
	}

	EditorStateBinding(final EditorStateData data, final StateParams params) {
		this((SourceEditor) params.getParam("editor"));
		editor.setText((String)data.getValue("text"));
	}

	public EditorStateData captureState() {
		final EditorStateData result = new EditorStateData();
		result.setValue("text", editor.getText());
		return result;
	}

	@Override
	public State createState() {
		return captureState();
	}
	
	//--------------------------------------------------------------
	// -- Creation: reuses the binding registered for the key, otherwise creates and registers a new one
	//--------------------------------------------------------------
	
	private static final String typeName = "EditorState";
	
	public static EditorStateBinding bind(final SourceEditor editor, final String key) {
		final StateParams params = new StateParams("editor",editor);
		EditorStateBinding editorStateBinding = (EditorStateBinding) StateRegistry.lookup(EditorStateBinding.class, key, params);
		if (editorStateBinding == null) {
			editorStateBinding = new EditorStateBinding(editor);
			editorStateBinding.register();
		}
		return editorStateBinding;
	}
	
}
