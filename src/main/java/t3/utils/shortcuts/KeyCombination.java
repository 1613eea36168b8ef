/*
 * Wraps a JFace KeyStroke so the keymap can move between three forms: its text form (parse), SWT
 * accelerator ints (ofAccelerator and toAccelerator), and the label shown to users (format).
 * Equality and hashing follow the wrapped stroke, so combinations can be compared and looked up in
 * lists and maps.
 */
package t3.utils.shortcuts;

import java.util.Objects;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.bindings.keys.SWTKeySupport;

/**
 * One key with its modifiers, as the keymap binds it to an action.
 */
public final class KeyCombination {
    private final KeyStroke stroke;

    private KeyCombination(KeyStroke stroke) {
        this.stroke = stroke;
    }

    /**
     * Reads the keymap's form, modifiers and key joined by '+': "M1+C" (M1 is Ctrl, or Command on macOS),
     * "CTRL+SHIFT+F", "DEL", "F5".
     */
    public static KeyCombination parse(String text) {
        try {
            // Surrounding whitespace is trimmed first, so " M1+C" from a comma-separated list
            // still parses. JFace's checked ParseException is rethrown as IllegalArgumentException
            // with the input text; KeyMap.parseList catches that type to skip bad entries.
            return new KeyCombination(KeyStroke.getInstance(text.trim()));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a key combination: " + text, e);
        }
    }

    public static KeyCombination ofAccelerator(int accelerator) {
        // The reverse of toAccelerator: it rebuilds the stroke from SWT's modifier bits and key
        // code.
        return new KeyCombination(SWTKeySupport.convertAcceleratorToKeyStroke(accelerator));
    }

    /** The SWT accelerator: modifier bits with the key (letters upper case). */
    public int toAccelerator() {
        return SWTKeySupport.convertKeyStrokeToAccelerator(stroke);
    }

    /** As the user reads it on this platform, e.g. "Ctrl+Shift+F". */
    public String format() {
        // Goes through the accelerator int, so the label uses this platform's modifier names
        // rather than the keymap's M1 form.
        return LegacyActionTools.convertAccelerator(toAccelerator());
    }

    @Override
    public boolean equals(Object o) {
        // Two combinations are equal when their KeyStrokes are equal; the same stroke read from a
        // different text form still matches.
        return o instanceof KeyCombination && Objects.equals(stroke, ((KeyCombination) o).stroke);
    }

    @Override
    public int hashCode() {
        return stroke.hashCode();
    }

    @Override
    public String toString() {
        // Returns KeyStroke's own text, not the platform label that format builds.
        return stroke.toString();
    }
}
