/*
 * Labels the "Fields" column, where the root row is an UndoableAction and every other row is a
 * FieldNode; colours come from the owner.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

/**
 * "Fields" column: the field's name (with its aliases) and the icon of its first type; fields that
 * cannot be masked are greyed.
 */
public class FieldNameLabelProvider extends ColumnLabelProvider {

    private final MaskingTreeComposite owner;

    public FieldNameLabelProvider(MaskingTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof UndoableAction) {
            return ((UndoableAction) element).getName();
        }
        FieldNode field = (FieldNode) element;
        String name = field.getSchemaField().getName();
        // Aliases follow in the set's own text form, so "email" with aliases mail and e_mail shows
        // as "email [mail, e_mail]".
        return field.getAliases().isEmpty() ? name : name + " " + field.getAliases();
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof UndoableAction) {
            return owner.getFieldImage(FieldType.COLLECTION);
        }
        // Only the type of the schema field's first node picks the icon, even when the field has
        // several types.
        return owner.getFieldImage(((FieldNode) element).getSchemaField().getFirstNode().getType());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Color getForeground(Object element) {
        // The colour is whatever the owner's colorFilter returns for the element, with null as its
        // second argument.
        return (Color) owner.colorFilter.apply(element, null);
    }
}
