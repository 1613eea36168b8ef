/*
 * Labels the "Field Types" column by joining the descriptions of every schema node's type; the
 * colour comes from the owner's colorFilter, as in the name column.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * "Field Types" column: the types found for the field, in the order found.
 */
public class FieldTypeLabelProvider extends ColumnLabelProvider {

    private final MaskingTreeComposite owner;

    public FieldTypeLabelProvider(MaskingTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof UndoableAction) {
            return "";
        }
        // A field whose nodes have types A and B shows "A, B" in node order; the root row is
        // blank, and a field without nodes gives empty text.
        return ((FieldNode) element).getSchemaField().getNodes().stream()
                .map(node -> node.getType().getDescription()).collect(Collectors.joining(", "));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Color getForeground(Object element) {
        return (Color) owner.colorFilter.apply(element, null);
    }
}
