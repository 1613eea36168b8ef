package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.FieldBinding;
import t3.utils.connman.model.ServerAddress;

/**
 * Builds form panels for bound fields. A ServerAddress field is edited as host and port.
 */
public class FormBinder {

    public <T> FormPanel createPanel(Composite parent, FieldBinding<T, ServerAddress> binding, Supplier<T> target) {
        return new FormPanel(parent, binding, target);
    }
}
