/*
 * Accepts empty text or an int above zero; "0", non-numbers and values beyond the int range fail.
 */
package t3.utils.validation2;

public class PositiveIntValidator extends TextInputVerifier {

    @Override
    public boolean isAcceptable(String contents) {
        if (contents.isEmpty()) {
            return true;
        }
        try {
            return Integer.parseInt(contents) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
