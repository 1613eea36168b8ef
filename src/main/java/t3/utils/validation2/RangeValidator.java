/*
 * Accepts empty text, or an int that is not negative and lies strictly between both bounds; with
 * bounds 1 and 5 only "2", "3" and "4" pass, and a negative lower bound still admits no negatives.
 */
package t3.utils.validation2;

public class RangeValidator extends TextInputVerifier {

    final Integer lowerBound;
    final Integer upperBound;

    public RangeValidator(Integer lowerBound, Integer upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public boolean isAcceptable(String text) {
        if (text.isEmpty()) {
            return true;
        }
        try {
            int value = Integer.parseInt(text);
            return value >= 0 && value > lowerBound && value < upperBound;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
