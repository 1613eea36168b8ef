/*
 * Supplies a three-level label as plain text and as a StyledString, with separate texts and style
 * keys for each level.
 */
package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

/**
 * A "name > level 1 > level 2" label (connection > database > collection) with a style per level.
 */
public interface LabelSource {
    String getText();

    StyledString getStyledText();

    String getName();

    String getLevel1Text();

    String getLevel2Text();

    /** A key of JFace's color registry for level 1, or null for the plain style. */
    String getLevel1Style();

    String getLevel2Style();
}
