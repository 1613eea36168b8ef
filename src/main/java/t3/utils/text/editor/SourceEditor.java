/*
 * Wraps a JFace SourceViewer in a Composite that fills the space with the viewer. The viewer gets
 * an empty document and the JFace text font. Text calls read and replace that document. The
 * language is stored and returned, but nothing in this class applies it.
 */
package t3.utils.text.editor;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.SourceLanguage;

/**
 * A text editor for scripts and JSON: a JFace source viewer over a StyledText, in a monospace font.
 */
public class SourceEditor extends Composite {
    private final SourceViewer viewer;
    private final SourceLanguage language;

    public SourceEditor(Composite parent, int style) {
        // Plain text with options 0.
        this(parent, style, SourceLanguage.PLAIN_TEXT, 0);
    }

    /**
     * @param options the caller's editor options (folding, line numbers, ...); this plain editor offers none
     */
    public SourceEditor(Composite parent, int style, SourceLanguage language, int options) {
        super(parent, style);
        this.language = language;
        // FillLayout makes the single viewer take up the whole composite.
        setLayout(new FillLayout());
        // A null vertical ruler, so the viewer shows no line-number or annotation column.
        viewer = new SourceViewer(this, null, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setDocument(new Document());
        // Uses the JFace text font, which is the monospace font the user can set in preferences.
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
    }

    public String getText() {
        return viewer.getDocument().get();
    }

    public void setText(String text) {
        // Null is stored as an empty document, so getText never returns null.
        viewer.getDocument().set(text == null ? "" : text);
    }

    public IDocument getDocument() {
        return viewer.getDocument();
    }

    public SourceViewer getTextViewer() {
        return viewer;
    }

    public StyledText getTextWidget() {
        return viewer.getTextWidget();
    }

    public SourceLanguage getLanguage() {
        return language;
    }

    public void setEditable(boolean editable) {
        viewer.setEditable(editable);
    }
}
