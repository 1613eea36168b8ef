/*
 * Builds one labelled host:port row for the ServerAddress that the binding reads from the object
 * target supplies, and keeps that object in step with the two text fields. The constructor only
 * creates widgets, so activate() must be called before the fields show the value or write it back.
 * After activate(), every Modify event on either field runs store(), which rebuilds the whole
 * address and sets it through the binding. validate() looks only at the port text, and
 * setVisible() hides the label and the row together.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.FieldBinding;
import t3.utils.connman.model.ServerAddress;

/**
 * The label and the host and port fields of a bound ServerAddress. activate() loads the target's
 * value; each edit writes the fields back through the binding.
 */
public class FormPanel {
    private final Label label;
    private final Text host;
    private final Text port;
    private final FieldBinding<Object, ServerAddress> binding;
    private final Supplier<?> target;

    @SuppressWarnings("unchecked")
    <T> FormPanel(Composite parent, FieldBinding<T, ServerAddress> binding, Supplier<T> target) {
        // The double cast drops T so the fields need no type parameter; it holds only because
        // target is the same Supplier<T> the binding was given with.
        this.binding = (FieldBinding<Object, ServerAddress>) (FieldBinding<?, ServerAddress>) binding;
        this.target = target;
        label = new Label(parent, SWT.NONE);
        label.setText(binding.getLabel());
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Three columns, one for each child added below: the host field, the colon label and the
        // port field.
        row.setLayout(t3.utils.swt.LayoutBuilder.fillDefaults().columns(3).build());
        host = new Text(row, SWT.BORDER);
        host.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(row, SWT.NONE).setText(":");
        port = new Text(row, SWT.BORDER);
        port.setLayoutData(new GridData(60, SWT.DEFAULT));
    }

    public void activate() {
        ServerAddress value = binding.get(target.get());
        host.setText(value.getAddress());
        // A port of 0 shows as an empty field, and store() turns empty or non-numeric text back
        // into 0, so loading and storing an unset port keeps it at 0.
        port.setText(value.getPort() == 0 ? "" : String.valueOf(value.getPort()));
        // The listeners are added after both setText calls because setText fires Modify, so
        // loading the value does not write it straight back through store().
        host.addListener(SWT.Modify, event -> store());
        port.addListener(SWT.Modify, event -> store());
    }

    private void store() {
        // Each edit builds a new ServerAddress from both fields instead of changing the loaded
        // one, so host and port are always stored as a pair.
        ServerAddress value = new ServerAddress();
        value.setAddress(host.getText().trim());
        try {
            value.setPort(Integer.parseInt(port.getText().trim()));
        } catch (NumberFormatException e) {
            value.setPort(0);
        }
        binding.set(target.get(), value);
    }

    /** Throws when the port is not a number from 1 to 65535. */
    public void validate() {
        String text = port.getText().trim();
        // Empty text passes. "8080" passes, "123456" fails the five-digit pattern, and "70000"
        // fails the range check; the pattern test runs first, so parseInt only sees up to five
        // digits.
        if (!text.isEmpty() && !text.matches("\\d{1,5}") || !text.isEmpty() && Integer.parseInt(text) > 65535) {
            throw new IllegalArgumentException("The proxy port must be a number from 1 to 65535");
        }
    }

    public void setVisible(boolean visible) {
        label.setVisible(visible);
        // host's parent is the row composite, so hiding it also hides the colon and the port
        // field.
        host.getParent().setVisible(visible);
    }
}
