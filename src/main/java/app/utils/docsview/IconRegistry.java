package app.utils.docsview;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import javafx.scene.image.Image;

import app.utils.document.FieldType;

/**
 * The icons of the field types, by key ("type." and the type's name in lower case, e.g.
 * "type.string"): a coloured badge with the type's short name, drawn once and kept.
 */
public final class IconRegistry {

    private static final IconRegistry INSTANCE = new IconRegistry();

    private final Map<String, Optional<Image>> images = new ConcurrentHashMap<>();

    private IconRegistry() {
    }

    public static IconRegistry instance() {
        return INSTANCE;
    }

    /** The icon of the key, or empty when the key names no type. */
    public Optional<Image> lookup(String key) {
        return images.computeIfAbsent(key, IconRegistry::draw);
    }

    private static Optional<Image> draw(String key) {
        FieldType type = null;
        for (FieldType candidate : FieldType.values()) {
            if (("type." + candidate.name().toLowerCase()).equals(key)) {
                type = candidate;
            }
        }
        if (type == null) {
            return Optional.empty();
        }
        String text = type.toString().length() <= 3 ? type.toString() : type.toString().substring(0, 3);
        BufferedImage image = new BufferedImage(28, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.getHSBColor((type.ordinal() * 0.13f) % 1f, 0.55f, 0.75f));
        graphics.fillRoundRect(0, 0, 28, 16, 6, 6);
        graphics.setColor(Color.WHITE);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
        graphics.drawString(text, (28 - graphics.getFontMetrics().stringWidth(text)) / 2, 12);
        graphics.dispose();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Optional.of(new Image(new ByteArrayInputStream(png.toByteArray())));
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
