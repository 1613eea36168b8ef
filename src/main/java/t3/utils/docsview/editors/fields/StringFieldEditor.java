/*
 * Multi-line, wrapping, vertically scrolled variant of GenericFieldEditor for a StringFieldGroup;
 * it also stores the field type.
 */
package t3.utils.docsview.editors.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.docsview.editors.values.StringFieldGroup;
import t3.utils.format.IdFormatter;

/**
 * Multi-line text of a string value.
 */
public class StringFieldEditor extends GenericFieldEditor {

    protected final FieldType type;

    public StringFieldEditor(Composite parent, StringFieldGroup group, FieldType type, IdFormatter formatter) {
        // These style bits replace SWT.SINGLE, and ContentEditor gives MULTI texts a 200-pixel
        // height hint.
        super(parent, group, formatter, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        this.type = type;
    }
}
