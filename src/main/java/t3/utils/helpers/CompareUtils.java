/*
 * A static helper with no state; isEqual compares the text with Objects.equals and the style
 * ranges element by element.
 */
package t3.utils.helpers;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

/**
 * Equality checks for values whose classes do not define equals.
 */
public final class CompareUtils {

    private CompareUtils() {
    }

    /**
     * Two styled strings are equal when their text and their style ranges are; either may be null.
     */
    public static boolean isEqual(StyledString a, StyledString b) {
        if (a == null || b == null) {
            return a == b;
        }
        // The same text "ab" with one bold range on one side and none on the other gives false.
        return Objects.equals(a.getString(), b.getString()) && Arrays.equals(a.getStyleRanges(), b.getStyleRanges());
    }
}
