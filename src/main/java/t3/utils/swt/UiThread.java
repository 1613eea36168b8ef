/*
 * Most helpers forward to SwtUtils or to SWT for thread hops and scaling; the others build
 * separators and wrapping labels, open link targets, draw borders and show JSON, and each widget
 * helper returns early on a null or disposed widget.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Small SWT helpers: running code on the UI thread, DPI scaling, separators, wrapping labels and
 * links that open in the browser.
 */
public final class UiThread {

    private UiThread() {
    }

    /**
     * The application display, found without creating one on a thread that is not the UI thread.
     */
    public static Display getDisplay() {
        // Unlike SwtUtils.runAsync, the callers here do not wait: if no display exists yet, the
        // work is dropped.
        return SwtUtils.findDisplay();
    }

    public static void asyncExec(Runnable runnable) {
        Display display = getDisplay();
        // When there is no display or it is disposed, the runnable is dropped without running.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    /**
     * Queues the runnable on the widget's display; it runs only if the widget is still alive.
     */
    public static void asyncExec(Widget widget, Runnable runnable) {
        // A widget that is null or already disposed queues nothing.
        if (isDisposed(widget)) {
            return;
        }
        widget.getDisplay().asyncExec(() -> {
            // Checked again when the runnable runs, since the widget may have been disposed while
            // the work sat in the queue.
            if (!isDisposed(widget)) {
                runnable.run();
            }
        });
    }

    public static void syncExec(Runnable runnable) {
        Display display = getDisplay();
        if (display != null && !display.isDisposed()) {
            // syncExec blocks the calling thread until the UI thread has run the runnable.
            display.syncExec(runnable);
        }
    }

    /**
     * Runs at once when called on the UI thread, otherwise queues it on the UI thread.
     */
    public static void runOnUi(Runnable runnable) {
        // Display.getCurrent() is non-null only on a thread that owns a display, so UI work runs
        // at once and other threads queue it without waiting.
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            asyncExec(runnable);
        }
    }

    public static void execute(Runnable runnable) {
        runOnUi(runnable);
    }

    public static void runLater(Runnable runnable) {
        asyncExec(runnable);
    }

    public static void runOnDisplay(Display display, Runnable runnable) {
        // On the display's own thread this runs at once, because syncExec from there would also
        // run it directly; other threads block until it is done.
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }

    /**
     * Runs on the UI thread only while the control is still alive.
     */
    public static void runOnUiFor(Control control, Runnable runnable) {
        // Checked both before the hop and on the UI thread, since the control can be disposed
        // while the caller waits.
        if (isDisposed(control)) {
            return;
        }
        runOnDisplay(control.getDisplay(), () -> {
            if (!isDisposed(control)) {
                runnable.run();
            }
        });
    }

    public static boolean isDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    public static boolean isUsable(Widget widget) {
        return !isDisposed(widget);
    }

    public static void refresh(Composite composite) {
        // layout(true, true) recomputes cached sizes and lays out every descendant, not only the
        // composite's own children.
        composite.layout(true, true);
    }

    public static void activate(Shell shell) {
        if (!isDisposed(shell)) {
            shell.setActive();
        }
    }

    /**
     * Clicks a button as the user would: it gets the focus and its selection listeners run.
     */
    public static void press(Button button) {
        // A disabled button is skipped, just as the user could not click it.
        if (isDisposed(button) || !button.isEnabled()) {
            return;
        }
        button.setFocus();
        // The event is blank apart from its type, so listeners that read fields such as detail or
        // stateMask see defaults.
        button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
    }

    public static int scaleX(int value) {
        return SwtUtils.scaleWidth(value);
    }

    public static int scaleY(int value) {
        return SwtUtils.scaleHeight(value);
    }

    public static int scaleWidth(int value) {
        return SwtUtils.scaleWidth(value);
    }

    public static int scaleHeight(int value) {
        return SwtUtils.scaleHeight(value);
    }

    public static int scaleHorizontal(int value) {
        return SwtUtils.scaleWidth(value);
    }

    public static int scaleVertical(int value) {
        return SwtUtils.scaleHeight(value);
    }

    /**
     * True when the display runs at a DPI other than the 96 that sizes are written for.
     */
    public static boolean isScaled() {
        // Only the horizontal DPI is tested: at 96 the result is 100 and false, at 97 it is 100 *
        // 97 / 96 = 101 and true.
        return SwtUtils.scaleWidth(100) != 100;
    }

    /**
     * A horizontal line that fills the width of a grid row.
     */
    public static Label createSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Fills and grabs horizontally and stays centred vertically, so the line spans the row
        // without taking extra height.
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return separator;
    }

    public static Label addSeparator(Composite parent) {
        return createSeparator(parent);
    }

    public static Label createVerticalSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        // The vertical form swaps the roles: it fills and grabs vertically and stays centred
        // horizontally.
        separator.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
        return separator;
    }

    /**
     * A horizontal line spanning span.x columns and span.y rows.
     */
    public static Label createSpanningSeparator(Composite parent, Point span) {
        Label separator = createSeparator(parent);
        // The cast holds because createSeparator has just set a GridData on the label, so the
        // parent needs a GridLayout.
        GridData data = (GridData) separator.getLayoutData();
        data.horizontalSpan = span.x;
        data.verticalSpan = span.y;
        return separator;
    }

    /**
     * A label (or, with link set, a Link that understands anchors) whose text wraps at the width
     * of its grid cell.
     */
    public static Control createWrappingLabel(Composite parent, boolean link) {
        Control control = link ? new Link(parent, SWT.WRAP) : new Label(parent, SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // A small width hint lets the label take the cell's width and wrap instead of widening it.
        data.widthHint = 100;
        control.setLayoutData(data);
        return control;
    }

    /**
     * Makes the anchors of the link open in the system browser (or mail program).
     */
    public static void openLinksInBrowser(Link link) {
        link.addListener(SWT.Selection, event -> {
            // event.text carries the href of the clicked anchor; when it is null, nothing opens.
            if (event.text != null) {
                Program.launch(event.text);
            }
        });
    }

    /**
     * Opens the first anchor of the link's text.
     */
    public static void followLink(Link link) {
        String text = link.getText();
        int start = text.indexOf("href=\"");
        if (start < 0) {
            return;
        }
        // Six is the length of href=" so start moves to the first character of the target: for
        // text containing href="abc" the substring is abc.
        start += 6;
        int end = text.indexOf('"', start);
        // Only an href in double quotes is found, and an empty or unclosed target opens nothing.
        if (end > start) {
            Program.launch(text.substring(start, end));
        }
    }

    /**
     * Checks that the caller runs on the widget's UI thread; SWT's invalid thread access otherwise.
     */
    public static void prepare(Widget widget) {
        // SWT.error throws an SWTException, so this returns normally only on the widget's own UI
        // thread.
        if (widget.getDisplay().getThread() != Thread.currentThread()) {
            SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
        }
    }

    /**
     * Draws lines on the chosen edges of the control, in the widget border colour.
     */
    public static void drawBorder(org.eclipse.swt.graphics.GC gc, Control control, boolean top, boolean bottom, boolean left, boolean right) {
        // Pixels run from 0 to size - 1, so each line is drawn on the last pixel row or column
        // inside the control.
        Point size = control.getSize();
        gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        if (top) {
            gc.drawLine(0, 0, size.x - 1, 0);
        }
        if (bottom) {
            gc.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
        }
        if (left) {
            gc.drawLine(0, 0, 0, size.y - 1);
        }
        if (right) {
            gc.drawLine(size.x - 1, 0, size.x - 1, size.y - 1);
        }
    }

    /**
     * Shows the document as indented JSON in a message dialog.
     */
    public static void showDocument(Shell shell, org.bson.Document document) {
        // Uses the driver's JSON writer with indent on, so nested fields appear on separate
        // indented lines.
        org.eclipse.jface.dialogs.MessageDialog.openInformation(shell, "JSON", document.toJson(org.bson.json.JsonWriterSettings.builder().indent(true).build()));
    }
}
