/*
 * Supplies the text, tooltip and colour of the masking tree's technique column, for rows that are
 * either the collection root (UndoableAction) or a FieldNode. Text comes from the field's rule
 * bindings, the tooltip from the techniques MaskingRules finds for each schema type of the field,
 * and the colour from the owning tree's colorFilter.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.sqlexport.schema.SchemaNode;

/**
 * "Data Masking Techniques" column: the technique chosen per type; the tooltip lists the
 * techniques that the field's types allow.
 */
public class MaskingTechniqueLabelProvider extends ColumnLabelProvider {

    private final MaskingTreeComposite owner;

    public MaskingTechniqueLabelProvider(MaskingTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // The collection's root row has no column text; every other row is cast to FieldNode.
        if (element instanceof UndoableAction) {
            return "";
        }
        List<MaskingRuleBinding> rules = ((FieldNode) element).getRules();
        // Each rule shows as "technique (type)", joined with commas; a field with no rules gives
        // an empty string.
        return rules.stream().map(r -> r.getTechnique().getDescription() + " (" + r.getType().getDescription() + ")")
                .collect(Collectors.joining(", "));
    }

    @Override
    public String getToolTipText(Object element) {
        if (!(element instanceof FieldNode)) {
            return null;
        }
        // One tooltip line per schema type of the field, as "type: techniques".
        return ((FieldNode) element).getSchemaField().getNodes().stream()
                .map(node -> node.getType().getDescription() + ": " + techniques(node))
                .collect(Collectors.joining("\n"));
    }

    @SuppressWarnings("unchecked")
    private static String techniques(SchemaNode node) {
        List<MaskingTechnique> techniques = MaskingRules.findTechniques(node);
        // A type with no applicable technique reads "none" rather than an empty list.
        return techniques.isEmpty() ? "none" : techniques.stream().map(MaskingTechnique::getDescription).collect(Collectors.joining(", "));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Color getForeground(Object element) {
        // The colour is decided by the owner's shared filter, called with a null second argument,
        // and its result is cast to Color.
        return (Color) owner.colorFilter.apply(element, null);
    }
}
