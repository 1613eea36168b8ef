/*
 * Validated single-line cell editor whose value handler is a new TimestampConverter, accepting
 * seconds and increment with or without the Timestamp(...) wrapper.
 */
package t3.utils.docsview.extra.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.ValidatedTextCellEditor;
import t3.utils.docsview.editors.values.FieldGroup;
import t3.utils.docsview.extra.editors.values.TimestampConverter;

/**
 * One line of text parsed by TimestampConverter; text that does not parse keeps the old value.
 */
public class TimestampCellEditor extends ValidatedTextCellEditor {

    public TimestampCellEditor(Composite parent) {
        super(parent);
    }

    @Override
    protected FieldGroup createValueHandler() {
        return new TimestampConverter();
    }
}
