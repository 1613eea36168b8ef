/*
 * Reads an int from an SWT Text field, clamps it to the given bounds, falls back to a default when
 * the text cannot be parsed, and writes the result back into the field.
 */
package t3.utils.validation2;

import org.eclipse.swt.widgets.Text;

public class TextIntParser {
    public static int parseIntOrDefault(final Text txt, int defaultValue) {
        return parseIntClamped(txt, defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static int parseIntClampedMax(final Text txt, int defaultValue, int maxValue) {
        return parseIntClamped(txt, defaultValue, Integer.MIN_VALUE, maxValue);
    }

    public static int parseIntClamped(final Text txt, int defaultValue, int minConstraint, int maxConstraint) {
        final String text = txt.getText();
        int value;
        try {
            value = Integer.parseInt(text);
            if (value > maxConstraint) {
                value = maxConstraint;
            } else if (value < minConstraint) {
                value = minConstraint;
            }
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        // The field always ends up showing the returned value, so "250" with max 100 becomes "100"
        // and "007" becomes "7"; the default is returned as given, without clamping.
        txt.setText(String.valueOf(value));
        return value;
    }
}
