/*
 * Moves a shared document listener along when a text viewer's input document is replaced: the
 * listener is removed from the old document and added to the new one. The null checks cover
 * setting a first document and clearing the input.
 */
package t3.utils.ui.state;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;

class EditorTextInputListener implements ITextInputListener {
    final EditorStateBinding owner;
    final IDocumentListener documentListener;
    
    EditorTextInputListener(EditorStateBinding owner, IDocumentListener documentListener) {
        this.owner = owner;
        this.documentListener = documentListener;
    }
    
    @Override
    public void inputDocumentAboutToBeChanged(final IDocument oldInput, final IDocument newInput) {}

    @Override
    public void inputDocumentChanged(final IDocument oldInput, final IDocument newInput) {
        if (oldInput != null) { oldInput.removeDocumentListener(documentListener); }
        if (newInput != null) { newInput.addDocumentListener(documentListener); }
    }
}
