/*
 * A composite holding one Text, filling it, with a hint message. Each modification of the text
 * notifies the registered SearchListeners, which then read getSearchText.
 */
package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search box: a text field with a hint that tells its listeners of every change.
 */
public class SearchField extends Composite {
    private final Text text;

    public SearchField(Composite parent, String hint, int style) {
        super(parent, SWT.NONE);
        // FillLayout makes the inner text take the whole composite.
        setLayout(new FillLayout());
        text = new Text(this, style);
        text.setMessage(hint);
    }

    public void addSearchListener(SearchListener listener) {
        text.addModifyListener(e -> listener.searchChanged());
    }

    /** The text typed, empty when none. */
    public Optional<String> getSearchText() {
        return Optional.of(text.getText());
    }

    /**
     * SWT sends a Modify event for programmatic changes too, so search listeners also run here.
     */
    public void setText(String value) {
        text.setText(value);
    }
}
