/*
 * The flag is read by the painter registered on the parent; setHighlighted stores it and repaints
 * the parent only when the flag actually changes.
 */
package t3.utils.gui.preferences2;

import org.eclipse.swt.widgets.Control;

/**
 * A control that search can highlight: its parent draws a border around it while highlighted.
 */
public class HighlightedSection {
    boolean highlighted;
    final Control control;

    public HighlightedSection(Control control) {
        this.control = control;
        control.getParent().addPaintListener(new SearchHighlightPainter(this));
    }

    public void setHighlighted(boolean highlighted) {
        // After disposal the call is ignored, and the flag is left as it was.
        if (this.highlighted != highlighted && !control.isDisposed()) {
            this.highlighted = highlighted;
            control.getParent().redraw();
        }
    }
}
