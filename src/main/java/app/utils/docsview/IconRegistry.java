/*
 * Converts the SWT icons of FieldTypeImages into JavaFX images by encoding the SWT image data as
 * PNG in memory and decoding it with the JavaFX Image. Results are cached per key in the
 * singleton's concurrent map.
 */
package app.utils.docsview;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

import app.utils.document.FieldType;

/**
 * Icons by key as JavaFX images: a FieldType's name gives the image of FieldTypeImages (made on the
 * UI thread the first time), kept for the run. Other keys have none.
 */
public final class IconRegistry {

    private static final IconRegistry INSTANCE = new IconRegistry();

    private final Map<String, Image> icons = new ConcurrentHashMap<>();

    private IconRegistry() {
    }

    public static IconRegistry instance() {
        return INSTANCE;
    }

    public Optional<Image> lookup(String key) {
        FieldType type = key == null ? FieldType.UNKNOWN : FieldType.fromString(key);
        // Unrecognised text maps to UNKNOWN and gets no icon, and so do null and "Unknown". Only
        // the literal "UNKNOWN" gets the UNKNOWN icon.
        if (type == FieldType.UNKNOWN && !FieldType.UNKNOWN.name().equals(key)) {
            return Optional.empty();
        }
        // Cached by the given text, so "String" and "STRING" make two entries for the same icon.
        // The first lookup of a key must run on the SWT UI thread.
        return Optional.of(icons.computeIfAbsent(key, k -> {
            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] {FieldTypeImages.getImage(type).getImageData()};
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            loader.save(png, SWT.IMAGE_PNG);
            return new Image(new ByteArrayInputStream(png.toByteArray()));
        }));
    }
}
