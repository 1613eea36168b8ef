/*
 * Validated single-line cell editor whose value handler is a new SymbolConverter, so any trimmed
 * text becomes a Symbol and is never rejected.
 */
package t3.utils.docsview.extra.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.ValidatedTextCellEditor;
import t3.utils.docsview.editors.values.FieldGroup;
import t3.utils.docsview.extra.editors.values.SymbolConverter;

/**
 * One line of text parsed by SymbolConverter; text that does not parse keeps the old value.
 */
public class SymbolCellEditor extends ValidatedTextCellEditor {

    public SymbolCellEditor(Composite parent) {
        super(parent);
    }

    @Override
    protected FieldGroup createValueHandler() {
        return new SymbolConverter();
    }
}
