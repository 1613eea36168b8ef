package t3.utils.widgets;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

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
}
