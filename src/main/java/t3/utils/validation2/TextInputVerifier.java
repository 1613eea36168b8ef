package t3.utils.validation2;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the text as it would read after the edit and lets the subclass judge the whole string.
 */
public abstract class TextInputVerifier implements VerifyListener {

    /**
     * Checks whether the text resulting from the edit is acceptable.
     *
     * @param e the verify event; its {@code doit} flag is set to the result of the check
     */
    @Override
    public void verifyText(VerifyEvent e) {
        final String currentText;
        final Object source = e.getSource();
        if (source instanceof StyledText) {
            currentText = ((StyledText) e.getSource()).getText();
        } else if (source instanceof Text) {
            currentText = ((Text) e.getSource()).getText();
        } else if (source instanceof Combo) {
            currentText = ((Combo) e.getSource()).getText();
        } else {
            // Edits from any other widget type are refused outright.
            e.doit = false;
            return;
        }
        // Replaces the range [start, end) with the inserted text: "12" with start 1, end 1 and
        // text "5" gives "152".
        e.doit = isAcceptable(
                currentText.substring(0, e.start) + e.text + currentText.substring(e.end)
        );
    }

    /**
     * @param text the text is the full text, from which the validator will perform a check against
     * @return true if the entire {@code text} is valid, false otherwise
     */
    public abstract boolean isAcceptable(String text);
}
