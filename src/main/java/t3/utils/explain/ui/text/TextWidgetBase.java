/*
 * Provides the text-only explain widget, a scrolling, read-only, multi-line Text that
 * QueryFactory's visitor fills with the whole rendered plan in one setText call.
 */
package t3.utils.explain.ui.text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.explain.ui.ExplainWidget;

/**
 * An explain widget that shows the plan as text in a read-only text field of its parent. With no
 * parent it holds no control.
 */
public class TextWidgetBase extends ExplainWidget {

    private final Text text;

    public TextWidgetBase(Composite parent) {
        super(parent);
        // With a null parent, text stays null, so setText and dispose do nothing.
        this.text = parent == null ? null : new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // GridData suits only a GridLayout parent, so under any other layout the control gets no
        // layout data.
        if (text != null && parent.getLayout() instanceof GridLayout) {
            text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
    }

    public Text getControl() {
        return text;
    }

    public void setText(String value) {
        // Writes after the control is disposed are skipped instead of failing.
        if (text != null && !text.isDisposed()) {
            text.setText(value);
        }
    }

    @Override
    public void dispose() {
        if (text != null) {
            text.dispose();
        }
    }
}
