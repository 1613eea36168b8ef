/*
 * Creates a Display with resource tracking on its constructing thread; showMonitor opens a window
 * whose text is refreshed every two seconds by a timer that reschedules itself, and stopMonitor
 * disposes that window, which ends the loop at its next tick.
 */
package t3.utils.swt.monitor;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * For debug runs: a display that tracks its native resources, and a window that shows how many
 * of each kind are allocated, counting those allocated from classes with the given prefixes.
 */
public class NativeDisplayHolder {
    private static final int REFRESH_MILLIS = 2000;

    private final Display display;
    private Shell monitor;

    public NativeDisplayHolder() {
        DeviceData data = new DeviceData();
        // With tracking set, the display keeps each allocated resource in objects and, at the same
        // index, an Error whose stack trace records where it was allocated.
        data.tracking = true;
        display = new Display(data);
    }

    public Display getDisplay() {
        return display;
    }

    public void showMonitor(Shell parent, Set<String> prefixes) {
        // Must run on the display's thread, since Shell creation and timerExec both need it.
        monitor = new Shell(parent, SWT.SHELL_TRIM | SWT.TOOL);
        monitor.setText("Native resources");
        monitor.setLayout(new FillLayout());
        Text text = new Text(monitor, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        monitor.setSize(300, 400);
        monitor.open();
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                // Once stopMonitor has run or the window was closed, the runnable returns without
                // rescheduling, and the loop ends.
                if (monitor == null || monitor.isDisposed()) {
                    return;
                }
                text.setText(count(prefixes));
                // Passing this makes the same runnable fire again after REFRESH_MILLIS, so there
                // is one refresh per interval while the window lives.
                display.timerExec(REFRESH_MILLIS, this);
            }
        };
        refresh.run();
    }

    private String count(Set<String> prefixes) {
        DeviceData data = display.getDeviceData();
        Map<String, Integer> counts = new TreeMap<>();
        for (int i = 0; i < data.objects.length; i++) {
            // With no prefixes, every tracked resource is counted.
            boolean ours = prefixes.isEmpty();
            // A resource counts if any frame of its allocation trace comes from a class under one
            // of the prefixes; the loop keeps going after a match, and the result is the same.
            for (StackTraceElement element : data.errors[i].getStackTrace()) {
                for (String prefix : prefixes) {
                    ours |= element.getClassName().startsWith(prefix);
                }
            }
            if (ours) {
                // TreeMap sorts the report by the resource class's simple name, such as Image or
                // Font.
                counts.merge(data.objects[i].getClass().getSimpleName(), 1, Integer::sum);
            }
        }
        StringBuilder text = new StringBuilder();
        counts.forEach((kind, count) -> text.append(kind).append(": ").append(count).append('\n'));
        return text.toString();
    }

    public void stopMonitor() {
        if (monitor != null && !monitor.isDisposed()) {
            // Disposing the window is what stops the refresh timer.
            monitor.dispose();
        }
        monitor = null;
    }

    public void disposeDisplay() {
        if (!display.isDisposed()) {
            display.dispose();
        }
    }
}
