/*
 * Composite with a one-column grid: a flat toolbar spans the top and fills the width, and the
 * content goes below it. Both kinds of item get their text and a selection listener from one
 * shared helper.
 */
package t3.utils.export.f;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A panel with a toolbar above its content; items that only the Ultimate edition offers stay
 * disabled in the other editions.
 */
public class ToolbarPanel extends Composite {

    public final ToolBar toolBar;

    public ToolbarPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    public ToolItem addItem(String text, int style, Runnable action) {
        return configure(new ToolItem(toolBar, style), text, action);
    }

    public ToolItem addUltimateItem(String text, int style, Runnable action) {
        ToolItem item = configure(new EditionAwareToolItem(this, toolBar, style, toolBar), text, action);
        item.setEnabled(true);
        return item;
    }

    /**
     * Each selection event runs the action. The item is returned so that callers can change it
     * further.
     */
    private static ToolItem configure(ToolItem item, String text, Runnable action) {
        item.setText(text);
        item.addListener(SWT.Selection, event -> action.run());
        return item;
    }
}
