/*
 * Content editor that delegates parsing and formatting of its text to a FieldGroup, so any value
 * type that has a FieldGroup gets a dialog panel.
 */
package t3.utils.docsview.editors.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.ValidatedValue;
import t3.utils.docsview.editors.values.FieldGroup;
import t3.utils.format.IdFormatter;

/**
 * One line of text parsed by a FieldGroup.
 */
public class GenericFieldEditor extends ContentEditor {

    protected final FieldGroup group;

    public GenericFieldEditor(Composite parent, FieldGroup group, IdFormatter formatter) {
        // The public entry uses SWT.SINGLE; subclasses pass their own style bits through the
        // protected constructor.
        this(parent, group, formatter, SWT.SINGLE);
    }

    protected GenericFieldEditor(Composite parent, FieldGroup group, IdFormatter formatter, int style) {
        super(parent, style, formatter);
        this.group = group;
    }

    @Override
    protected ValidatedValue parse(String input) {
        return group.parse(input);
    }

    @Override
    protected String format(Object value) {
        return group.format(value);
    }
}
