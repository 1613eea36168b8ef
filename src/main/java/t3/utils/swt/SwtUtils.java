/*
 * findDisplay gives the UI display from any thread without creating one; runAsync and
 * runOnUiThread use it to queue work, and the scaling methods read its DPI, with 96 when there is
 * no display.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * SWT helpers: finding the display from any thread, queuing work on it, and DPI scaling.
 */
public final class SwtUtils {

    /** Sizes in the code are written for this DPI. */
    private static final int BASE_DPI = 96;

    /** How long a worker waits for the application to create its display. */
    private static final long DISPLAY_WAIT_MILLIS = 30_000;

    private SwtUtils() {
    }

    /**
     * The display of this thread, or the application's display when called from another thread.
     * Never creates a display, since on GTK a second display fails. Null when none exists yet.
     */
    static Display findDisplay() {
        Display display = Display.getCurrent();
        if (display != null) {
            return display;
        }
        // Display.findDisplay(thread) is non-null only for the thread that created a display, so
        // walking every live thread finds the UI thread's display from a worker.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            display = Display.findDisplay(thread);
            if (display != null) {
                return display;
            }
        }
        return null;
    }

    /**
     * Queues the runnable on the application display. Called from a worker before the display
     * exists, it waits for the display to appear.
     */
    public static void runAsync(Runnable runnable) {
        Display display = findDisplay();
        // The display is polled every 50 ms for up to DISPLAY_WAIT_MILLIS; if it still has not
        // appeared by then, the runnable is dropped without notice.
        long deadline = System.currentTimeMillis() + DISPLAY_WAIT_MILLIS;
        while (display == null && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is set again for the caller, and the runnable is not queued.
                return;
            }
            display = findDisplay();
        }
        if (display != null) {
            runAsyncOn(display, runnable);
        }
    }

    public static void runAsyncOn(Display display, Runnable runnable) {
        // Work queued on a disposed display is skipped, not reported.
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    /**
     * Runs at once on the UI thread, otherwise queues it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            runAsync(runnable);
        }
    }

    public static boolean isDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    public static int scaleWidth(int value) {
        // Integer math truncates: at 120 DPI, scaleWidth(10) is 10 * 120 / 96 = 12 (12.5
        // truncated), and at 144 DPI it is 15.
        return value * dpi().x / BASE_DPI;
    }

    public static int scaleHeight(int value) {
        return value * dpi().y / BASE_DPI;
    }

    private static Point dpi() {
        Display display = findDisplay();
        // With no display yet, the DPI is taken as BASE_DPI, so scaling returns the value
        // unchanged.
        return display == null ? new Point(BASE_DPI, BASE_DPI) : display.getDPI();
    }

    /**
     * Wraps a plain label provider so it can serve a viewer column.
     */
    public static CellLabelProvider toCellLabelProvider(ILabelProvider provider) {
        if (provider instanceof CellLabelProvider) {
            // already a column provider, with its own colours and tooltips
            return (CellLabelProvider) provider;
        }
        // The wrapper forwards only the text and the image; colours, fonts and tooltips come from
        // ColumnLabelProvider's defaults.
        return new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return provider.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                return provider.getImage(element);
            }
        };
    }
}
