/*
 * Maps type names to RGB colours and converts the map to and from the text kept in the
 * preferences. The two factories give the default field and JSON schemes, and parse and format
 * round-trip the saved form. copy gives a separate map for editing.
 */
package t3.utils.gui.dialogs.preferences.pages.colors;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

import app.utils.document.FieldType;

/**
 * Colours by type name (a FieldType or JsonColorType constant's name). Types without an entry are
 * drawn in the text colour. Saved in the preferences as "NAME=r,g,b;NAME=r,g,b".
 */
public class ColorScheme {
    /**
     * Insertion order is kept, so format writes entries in the order their names were first put.
     * Putting an existing name again replaces its colour in place.
     */
    private final Map<String, RGB> colors = new LinkedHashMap<>();

    public static ColorScheme defaultFieldScheme() {
        ColorScheme scheme = new ColorScheme();
        scheme.put(FieldType.STRING.name(), new RGB(42, 131, 53));
        scheme.put(FieldType.NUMBER.name(), new RGB(28, 86, 196));
        scheme.put(FieldType.NUMBER_INT.name(), new RGB(28, 86, 196));
        scheme.put(FieldType.NUMBER_LONG.name(), new RGB(28, 86, 196));
        scheme.put(FieldType.NUMBER_DECIMAL.name(), new RGB(28, 86, 196));
        scheme.put(FieldType.BOOLEAN.name(), new RGB(170, 55, 140));
        scheme.put(FieldType.DATE.name(), new RGB(190, 100, 20));
        scheme.put(FieldType.OBJECT_ID.name(), new RGB(120, 120, 120));
        scheme.put(FieldType.NULL.name(), new RGB(150, 150, 150));
        return scheme;
    }

    public static ColorScheme defaultJsonScheme() {
        ColorScheme scheme = new ColorScheme();
        scheme.put(JsonColorType.KEY.name(), new RGB(130, 40, 40));
        scheme.put(JsonColorType.STRING.name(), new RGB(42, 131, 53));
        scheme.put(JsonColorType.NUMBER.name(), new RGB(28, 86, 196));
        scheme.put(JsonColorType.BOOLEAN.name(), new RGB(170, 55, 140));
        scheme.put(JsonColorType.NULL.name(), new RGB(150, 150, 150));
        return scheme;
    }

    /** The scheme saved as text, or the fallback when there is none or it does not parse. */
    public static ColorScheme parse(String text, ColorScheme fallback) {
        // Null or blank text returns the fallback object itself, not a copy.
        if (text == null || text.isBlank()) {
            return fallback;
        }
        ColorScheme scheme = new ColorScheme();
        try {
            for (String entry : text.split(";")) {
                String[] nameAndRgb = entry.split("=");
                String[] rgb = nameAndRgb[1].split(",");
                // For "STRING=42,131,53" this puts STRING with red 42, green 131 and blue 53.
                // Parts are not trimmed, so " 42" fails parseInt.
                scheme.put(nameAndRgb[0], new RGB(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
            }
        } catch (RuntimeException e) {
            return fallback;
        }
        return scheme;
    }

    public String format() {
        StringBuilder text = new StringBuilder();
        // The separator goes only before the second and later entries, giving for example
        // "KEY=130,40,40;STRING=42,131,53".
        colors.forEach((name, rgb) -> text.append(text.length() == 0 ? "" : ";")
                .append(name).append('=').append(rgb.red).append(',').append(rgb.green).append(',').append(rgb.blue));
        return text.toString();
    }

    /** The type's colour, or null for the text colour. */
    public RGB get(String typeName) {
        return colors.get(typeName);
    }

    public void put(String typeName, RGB rgb) {
        colors.put(typeName, rgb);
    }

    public ColorScheme copy() {
        ColorScheme copy = new ColorScheme();
        copy.colors.putAll(colors);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Map equality ignores entry order, so two schemes with the same colours in a different
        // order are equal.
        return o instanceof ColorScheme && ((ColorScheme) o).colors.equals(colors);
    }

    @Override
    public int hashCode() {
        return colors.hashCode();
    }
}
