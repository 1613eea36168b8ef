package t3.utils.explain.ui.text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.explain.ui.ExplainWidget;

/**
 * Shows a plan as text. With a parent composite the text is in a read-only SWT text field;
 * without one the widget has no control.
 */
public class TextWidgetBase extends ExplainWidget {

	private final Text text;

	public TextWidgetBase(Composite parent) {
		super(parent);
		if (parent != null) {
			parent.setLayout(new FillLayout());
			text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		} else {
			text = null;
		}
	}

	public void setText(String value) {
		if (text != null && !text.isDisposed()) {
			text.setText(value);
		}
	}

	@Override
	public void dispose() {
		if (text != null && !text.isDisposed()) {
			text.dispose();
		}
	}
}
