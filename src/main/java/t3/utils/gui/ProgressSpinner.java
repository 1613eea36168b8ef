/*
 * Draws a 270-degree arc that advances by a fixed step on each display timer tick while running.
 * The timer callback reschedules itself, and paint draws nothing once stopped, so stop() followed
 * by a redraw blanks the control. SpinnerFactory creates it with a SpinnerIcon that gives its
 * square size.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A turning arc that shows work in progress. It turns between start() and stop().
 */
public class ProgressSpinner extends Canvas {
    private static final int FRAME_MILLIS = 80;
    private static final int STEP_DEGREES = 30;

    private final int size;
    private int angle;
    private boolean running;

    ProgressSpinner(Composite parent, int style, SpinnerIcon icon) {
        // Double buffering keeps the 80 ms repaints from flickering.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        this.size = icon.size;
        addPaintListener(event -> paint(event.gc));
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(size, size);
    }

    public void start() {
        // This guard keeps a second start() from scheduling a second timer chain.
        if (running) {
            return;
        }
        running = true;
        setVisible(true);
        getDisplay().timerExec(FRAME_MILLIS, this::turn);
    }

    public void stop() {
        running = false;
        if (!isDisposed()) {
            redraw();
        }
    }

    private void turn() {
        // The chain ends here: after stop() or disposal, the next tick does not reschedule.
        if (!running || isDisposed()) {
            return;
        }
        // Example: 330 + 30 wraps to 0, so the angle cycles through twelve positions.
        angle = (angle + STEP_DEGREES) % 360;
        redraw();
        getDisplay().timerExec(FRAME_MILLIS, this::turn);
    }

    private void paint(GC gc) {
        if (!running) {
            return;
        }
        gc.setAntialias(SWT.ON);
        gc.setLineWidth(2);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        // The arc is inset by 2 pixels so the 2-pixel line stays inside the control. The negative
        // start angle makes the arc turn clockwise as the angle grows.
        gc.drawArc(2, 2, size - 4, size - 4, -angle, 270);
    }
}
