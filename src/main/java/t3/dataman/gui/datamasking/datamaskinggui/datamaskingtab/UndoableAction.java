/*
 * Holds the root FieldNode of one collection's field tree and the list of selected fields that the
 * technique combo edits. setTechniqueKind writes a technique onto that selection, while getRules
 * walks the whole tree for masked, included fields. The two counts derive from that walk, and
 * getName reads the root's schema field.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sqlexport.schema.SchemaField;

/**
 * The masking model of one collection: its field tree, built from the inferred schema, with the
 * rules chosen on its fields. It is the root row of the masking tree.
 */
public class UndoableAction {

    public final FieldNode fieldNode;

    /**
     * The fields that the technique combo acts on (the tree's selection).
     */
    private List<FieldNode> currentFields = new ArrayList<>();

    public UndoableAction(SchemaField schema) {
        // The root has no parent.
        this.fieldNode = new FieldNode(null, schema);
    }

    public void setCurrentFields(List<FieldNode> fields) {
        // Copies the list, so later changes to the caller's list do not alter the selection; the
        // getter returns this copy itself.
        this.currentFields = new ArrayList<>(fields);
    }

    public List<FieldNode> getCurrentFields() {
        return currentFields;
    }

    /**
     * Sets the technique on the current fields, for each of their types that it supports.
     *
     * @return the number of fields that got a rule
     */
    public int setTechniqueKind(MaskingTechnique technique) {
        int fields = 0;
        for (FieldNode field : currentFields) {
            // Read-only fields keep their rules and are not counted.
            if (field.getPolicy().isReadOnly()) {
                continue;
            }
            // A field counts once when setTechnique reports a positive number, however many of its
            // types took the rule; a field none of whose types the technique supports is not
            // counted.
            if (field.setTechnique(technique) > 0) {
                fields++;
            }
        }
        return fields;
    }

    /**
     * The fields that have at least one rule, parents before children.
     */
    public List<FieldNode> getRules() {
        List<FieldNode> masked = new ArrayList<>();
        collect(fieldNode, masked);
        return masked;
    }

    private static void collect(FieldNode node, List<FieldNode> masked) {
        // A field with rules that is not included is left out, yet its children are still visited,
        // in pre-order.
        if (!node.getRules().isEmpty() && node.isIncluded()) {
            masked.add(node);
        }
        node.getChildren().forEach(child -> collect(child, masked));
    }

    public int getMaskedFieldCount() {
        // Each count walks the tree again; nothing is cached.
        return getRules().size();
    }

    public int getRuleCount() {
        return getRules().stream().mapToInt(f -> f.getRules().size()).sum();
    }

    public String getName() {
        return fieldNode.getSchemaField().getName();
    }
}
