package app.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * Any class that can provide an SWT {@link Color} instance.
 *
 */
@FunctionalInterface
public interface ColorProvider {

    /**
     * One abstract method, so a lambda can supply the color.
     */
    public Color getColor();
}
