/*
 * Static helpers around widget lifetime: the disposal check and the UI-thread run are passed on to
 * UiThread, while the rest log or scan directly.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.swt.UiThread;

/**
 * Checks and runs on widgets that may already be disposed.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    public static boolean isDisposed(Widget widget) {
        return UiThread.isDisposed(widget);
    }

    /** Runs on the control's UI thread while the control is alive. */
    public static void execute(Control control, Runnable runnable) {
        UiThread.runOnUiFor(control, runnable);
    }

    /**
     * Logs (at debug level) when the control is disposed, to follow the lifetime of tabs.
     */
    public static void track(Control control) {
        Logger.debug("Created {}", control);
        // The listener logs the control when it is disposed, pairing each Created line with a
        // Disposed line.
        control.addDisposeListener(event -> Logger.debug("Disposed {}", control));
    }

    /**
     * True when any of the widgets is null or disposed.
     */
    public static boolean anyDisposed(Widget[] widgets) {
        // An empty array gives false, and the first null or disposed entry ends the scan.
        for (Widget widget : widgets) {
            if (widget == null || widget.isDisposed()) {
                return true;
            }
        }
        return false;
    }
}
