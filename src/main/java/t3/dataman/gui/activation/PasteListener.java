/*
 * When its button is selected, puts the clipboard's text, trimmed, into the activation code field;
 * clipboard content that is not text leaves the field unchanged.
 */
package t3.dataman.gui.activation;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes the clipboard's text, trimmed, into the activation code field.
 */
class PasteListener extends SelectionAdapter {

    final ActivationCodePage page;

    PasteListener(ActivationCodePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A new clipboard is made on each click and disposed in finally, because it holds a system
        // resource.
        final Clipboard clipboard = new Clipboard(page.codeText.getDisplay());
        try {
            final Object text = clipboard.getContents(TextTransfer.getInstance());
            if (text instanceof String) {
                page.codeText.setText(((String) text).trim());
            }
        } finally {
            clipboard.dispose();
        }
    }
}
