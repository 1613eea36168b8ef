/*
 * Builds a borderless tool shell that shows wrapped text just below an anchor control and disposes
 * of itself as soon as it is deactivated. The caller opens the returned shell.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small popup with a wrapped text below a control; it closes when it loses the focus.
 */
public final class InfoPopup {

    private InfoPopup() {
    }

    /** The popup, not yet visible, at most width x height pixels. */
    public static Shell create(Shell parent, String text, int width, int height, Control anchor) {
        Shell popup = new Shell(parent, SWT.ON_TOP | SWT.TOOL);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 8;
        layout.marginHeight = 8;
        popup.setLayout(layout);
        Label label = new Label(popup, SWT.WRAP);
        label.setText(text);
        // The width is fixed and only the height is computed, so the label wraps to that width.
        // For example, a 300-wide popup whose text needs 500 pixels of height is cut to the height
        // limit.
        Point size = popup.computeSize(width, SWT.DEFAULT);
        popup.setSize(width, Math.min(size.y, height));
        // The anchor's bottom-left corner in display coordinates, so the popup sits flush under
        // the anchor.
        Point at = anchor.toDisplay(0, anchor.getSize().y);
        popup.setLocation(at);
        // Disposing on deactivation means the shell cannot be opened again once the user clicks
        // elsewhere.
        popup.addListener(SWT.Deactivate, e -> popup.dispose());
        return popup;
    }
}
