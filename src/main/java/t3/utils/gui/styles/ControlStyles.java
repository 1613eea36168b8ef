/*
 * A singleton that reports the current theme as a ControlStyle and recolours an existing widget
 * tree from the Theme colour table.
 */
package t3.utils.gui.styles;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

/**
 * The current control style, and its application to a composite built by hand.
 */
public final class ControlStyles {
    private static final ControlStyles INSTANCE = new ControlStyles();

    private ControlStyles() {
    }

    public static ControlStyles getInstance() {
        return INSTANCE;
    }

    public ControlStyle getCurrentStyle() {
        // ThemeManager only ever stores known names, so this style is always valid.
        return new ControlStyle(ThemeManager.INSTANCE.getTheme());
    }

    /**
     * Gives the composite and its children the theme's background and text colours.
     */
    public void apply(Composite composite) {
        composite.setBackground(Theme.getColor("primary-background", composite.getBackground()));
        for (Control child : composite.getChildren()) {
            // Children take the composite's already themed background; when the theme sets no
            // keys, colours keep their current values and children just adopt the parent's
            // background.
            child.setBackground(composite.getBackground());
            child.setForeground(Theme.getColor("text", child.getForeground()));
            if (child instanceof Composite nested) {
                apply(nested);
            }
        }
    }
}
