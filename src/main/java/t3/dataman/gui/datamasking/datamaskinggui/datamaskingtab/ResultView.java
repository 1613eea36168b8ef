/*
 * Shows the preview in one read-only, scrolling text box that fills the composite; every setter
 * replaces the whole text, so the last call wins.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The masked-rows preview: the masked documents as text, a busy note while they load, or an error.
 */
public class ResultView extends Composite {

    private final Text text;

    public ResultView(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    }

    public void setBusy(boolean busy) {
        // Passing false does not clear the loading note; it stays until setItems, clear or
        // setErrorMessage replaces it.
        if (busy) {
            text.setText("Loading...");
        }
    }

    public void setItems(List<String> items) {
        // Documents are separated by a blank line; an empty list leaves the box empty.
        text.setText(String.join("\n\n", items));
    }

    public void clear() {
        text.setText("");
    }

    public void setErrorMessage(String message) {
        text.setText("Error: " + message);
    }

    public String getText() {
        // Returns whatever is shown, including a loading note or error text.
        return text.getText();
    }
}
