package t3.utils.widgets;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

/**
 * Helpers for widgets that may be gone.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    /**
     * Logs (at debug level) when the control is disposed, to follow the lifetime of tabs.
     */
    public static void track(Control control) {
        Logger.debug("Created {}", control);
        control.addDisposeListener(event -> Logger.debug("Disposed {}", control));
    }

    /**
     * True when any of the widgets is null or disposed.
     */
    public static boolean anyDisposed(Widget[] widgets) {
        for (Widget widget : widgets) {
            if (widget == null || widget.isDisposed()) {
                return true;
            }
        }
        return false;
    }
}
