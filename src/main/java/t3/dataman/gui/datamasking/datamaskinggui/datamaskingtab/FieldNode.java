/*
 * Models one field of the masking tree as a node that owns its child nodes, built recursively from
 * the schema, and one MaskingRuleBinding per FieldType. Changes to children or rules travel from
 * the node through its listener. That listener starts as the parent, and for the root it is set by
 * whoever shows the tree, so an edit anywhere reaches the root's listener. The included flag, set
 * when a child is added, decides through Policy whether the field may be masked.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.FieldContainer;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaNode;

/**
 * A field of the masking tree: its schema field, its children and the masking rule chosen for each
 * of its types. A node keeps pointing at its parent after it was removed, so it can be added back.
 */
public class FieldNode implements FieldListener {

    /**
     * Whether a field can be masked; a field left out of the output (not included) cannot.
     */
    public static class Policy {
        /**
         * Policy reads the node's flag on every call, so a Policy obtained earlier reflects later
         * changes; getPolicy makes a new one each time.
         */
        private final FieldNode field;

        Policy(FieldNode field) {
            this.field = field;
        }

        public boolean isReadOnly() {
            return !field.included;
        }

        public boolean isGroupReadOnly() {
            return !field.included;
        }
    }

    private final FieldNode parent;
    private SchemaField schemaField;
    private final List<FieldNode> children = new ArrayList<>();
    /**
     * EnumMap keeps entries in FieldType declaration order, so getRules lists rules in that order,
     * not in the order they were set.
     */
    private final Map<FieldType, MaskingRuleBinding> rules = new EnumMap<>(FieldType.class);
    private Set<String> aliases = new LinkedHashSet<>();
    private boolean included = true;
    /**
     * Starts as the parent; addChild sets it again, and for the root it is null until setListener
     * is called, so the root's changes go nowhere before then.
     */
    private FieldListener listener;

    /**
     * The node's children are built from the container types of the schema field; the node is not
     * added to the parent here.
     */
    public FieldNode(FieldNode parent, SchemaField schemaField) {
        this.parent = parent;
        this.listener = parent;
        this.schemaField = schemaField;
        // Every FieldContainer node of the schema field adds its fields as children, each building
        // its own subtree in turn; other nodes add none.
        for (SchemaNode node : schemaField.getNodes()) {
            if (node instanceof FieldContainer) {
                for (SchemaField child : ((FieldContainer) node).getFields()) {
                    children.add(new FieldNode(this, child));
                }
            }
        }
    }

    @Override
    public FieldNode getParent() {
        return parent;
    }

    @Override
    public boolean isRoot() {
        return parent == null;
    }

    public boolean isGroup() {
        return !children.isEmpty();
    }

    public Policy getPolicy() {
        return new Policy(this);
    }

    public SchemaField getSchemaField() {
        return schemaField;
    }

    public FieldNode setSchemaField(SchemaField schemaField) {
        this.schemaField = schemaField;
        return this;
    }

    public Set<String> getAliases() {
        return Collections.unmodifiableSet(aliases);
    }

    /**
     * @param merge true to add to the aliases already set, false to replace them
     */
    public FieldNode setAliases(Set<String> aliases, boolean merge) {
        if (!merge) {
            // Replacing makes a new set, so views returned earlier by getAliases keep showing the
            // old aliases; neither case notifies the listener.
            this.aliases = new LinkedHashSet<>();
        }
        this.aliases.addAll(aliases);
        return this;
    }

    /**
     * Tells the listener that this field changed.
     */
    public void update() {
        fieldChanged(this);
    }

    /**
     * Passes the change on to this node's listener (its parent, or for the root the view's).
     */
    @Override
    public void fieldChanged(FieldNode field) {
        if (listener != null) {
            listener.fieldChanged(field);
        }
    }

    public void setListener(FieldListener listener) {
        this.listener = listener;
    }

    public List<FieldNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(FieldNode child, boolean included) {
        // The flag is written on every add, so adding a child back can change whether it may be
        // masked.
        child.included = included;
        children.add(child);
        child.setListener(this);
        fieldChanged(child);
    }

    public void removeChild(FieldNode child) {
        children.remove(child);
        fieldChanged(child);
    }

    public boolean isIncluded() {
        return included;
    }

    /**
     * The field's path from the top level, by names.
     */
    public List<String> getPath() {
        List<String> path = new ArrayList<>();
        // The root's own name is left out: for a root with child address, which has child city,
        // city gives [address, city] and the root gives an empty list.
        for (FieldNode node = this; node != null && !node.isRoot(); node = node.parent) {
            path.add(0, node.schemaField.getName());
        }
        return path;
    }

    /**
     * The rule for values of the given type; a rule set on a field of unknown or mixed type (an
     * added child field) serves every type.
     */
    public Optional<MaskingRuleBinding> findRule(FieldType type) {
        MaskingRuleBinding rule = rules.get(type);
        // A type with no rule of its own falls back to the MIXED rule; if neither exists the
        // result is empty.
        if (rule == null) {
            rule = rules.get(FieldType.MIXED);
        }
        return Optional.ofNullable(rule);
    }

    public List<MaskingRuleBinding> getRules() {
        return new ArrayList<>(rules.values());
    }

    /**
     * Binds the technique to each type of the field that it supports.
     *
     * @return the number of types bound
     */
    public int setTechnique(MaskingTechnique technique) {
        int bound = 0;
        for (SchemaNode node : schemaField.getNodes()) {
            // Each supported schema node counts, so two nodes of one type add 2 to bound but leave
            // one map entry, the later one.
            if (technique.getSupportedTypes().contains(node)) {
                rules.put(node.getType(), new MaskingRuleBinding(node.getType(), technique));
                bound++;
            }
        }
        // Nothing is notified when no type was bound, so the tree is not redrawn for a technique
        // that fits none of the field's types.
        if (bound > 0) {
            update();
        }
        return bound;
    }

    public void clearRules() {
        rules.clear();
        update();
    }

    @Override
    public String toString() {
        return schemaField.getName();
    }
}
