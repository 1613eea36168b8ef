/*
 * Accepts empty text, or text that Integer.parseInt reads as zero or more, so "-0" passes while
 * "-1" and "3000000000" fail.
 */
package t3.utils.validation2;

public class NonNegativeIntValidator extends TextInputVerifier {

    @Override
    public boolean isAcceptable(String text) {
        if (text.isEmpty()) {
            return true;
        }
        try {
            return Integer.parseInt(text) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
