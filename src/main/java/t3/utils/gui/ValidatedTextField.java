/*
 * A composite around one bordered Text that fills it. Every text change, including those made
 * through setText, runs the registered Runnables.
 */
package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A one-line text field that tells its listeners of every change.
 */
public class ValidatedTextField extends Composite {

    private final Text text;

    public ValidatedTextField(Composite parent, String value) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.BORDER);
        // Goes through setText so a null initial value becomes empty. No listeners exist yet, so
        // none run.
        setText(value);
    }

    public void setText(String value) {
        // SWT's Text.setText rejects null, hence the empty-string fallback.
        text.setText(value == null ? "" : value);
    }

    public Optional<String> getValue() {
        return Optional.of(text.getText());
    }

    public void addChangeListener(Runnable listener) {
        text.addModifyListener(e -> listener.run());
    }
}
