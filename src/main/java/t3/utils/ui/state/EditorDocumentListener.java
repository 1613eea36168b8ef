/*
 * Marks its EditorStateBinding changed after every edit of the document it listens to; the
 * before-change notification is ignored.
 */
package t3.utils.ui.state;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class EditorDocumentListener implements IDocumentListener {
    final EditorStateBinding owner;
    EditorDocumentListener(EditorStateBinding owner) { this.owner = owner; }
	@Override
	public void documentAboutToBeChanged(DocumentEvent event) { }
    
	@Override
	public void documentChanged(DocumentEvent event) { owner.markChanged(); }
}
