/*
 * Models one named field in a tree of statistics nodes. It counts how often the field was seen and
 * keeps one TypeStats child per value type, built through NodeFactory the first time that type is
 * accumulated. A field is a plain document field, a per-index array element, or the "[*]" summary
 * of an array, and this kind changes what getName, toString and the is-checks return.
 * computeRatios derives the parent and ancestor ratios from counts, and computeTotalRatio then
 * multiplies ratios down the tree. toSerializedNode and restoreFrom convert the node and its type
 * children to and from a DocumentRecord.
 */
package stats.histogram;

import java.util.Collection;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import javafx.util.Pair;

import t3.stats.histogram.model.DocumentRecord;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;
import t3.utils.NumberTypes;
import app.utils.document.FieldType;

public class FieldNode extends StatsNode {


    /**
     * Type children keyed by FieldType and sorted by the key's string form, so iteration and
     * serialization follow that order.
     */
    final TreeMap children = new TreeMap<>((k1, k2) -> k1.toString().compareTo(k2.toString()));

    /**
     * Share of the parent node's count, set by computeParentRatio.
     */
    double parentRatio = 0.0;

    /**
     * Share of the nearest enclosing field's count, skipping any type nodes in between.
     */
    double ancestorRatio = 0.0;

    String name;

    LicenseAction kind;



    public FieldNode(StatsNode parent, String s) {
        this(parent, s, LicenseAction.DOC_FIELD);
    }


    public FieldNode(StatsNode parent, String name, LicenseAction kind) {
        super(parent);
        this.name = name;
        this.kind = kind;
    }


    public final String getName() {

        String theName;

        // Summary names are appended to the enclosing field's name: "tags" plus "[*]" gives
        // "tags[*]".
        if (kind == LicenseAction.ARRAY_ELEMENTS_SUMMARY) {
            theName = this.name;
            FieldNode parentField = this.getParentField();
            if (parentField != null) {
                theName = parentField.getName() + theName;
            }
        }
        else if (kind == LicenseAction.ARRAY_ELEMENT) {
            FieldNode parentField = this.getParentField();
            String parentName = "";
            if (parentField != null) {
                parentName = parentField.getName();
            }
            // Element names are joined with a dot, as in "tags.2". Without an enclosing field the
            // result starts with the dot, as in ".2".
            theName = parentName + '.' + this.name;
        }
        else {
            theName = this.name;
        }

        return theName;
    }


    public String getRawName() {
        return this.name;
    }


    public final Collection getChildren() {
        return children.values();
    }


    public final FieldNameLabelProvider getObjectChild() {
        return (FieldNameLabelProvider)children.get(FieldType.OBJECT);
    }


    public final ArrayNode getArrayChild() {
        return (ArrayNode)children.get(FieldType.ARRAY);
    }


    public final FieldNameLabelProvider ensureObjectChild() {
        // A count of zero creates the child if it is missing without counting an occurrence.
        return (FieldNameLabelProvider)accumulate(FieldType.OBJECT, 0);
    }

    public final ArrayNode ensureArrayChild() {
        return (ArrayNode)accumulate(FieldType.ARRAY, 0);
    }


    public final TypeStats accumulateOne(FieldType type) {
        return accumulate(type, 1);
    }


    public final TypeStats accumulate(FieldType type, long count) {

        // The field's own count grows by the same amount as the chosen type child.
        this.count += count;

        // numeric types should be a single number type
        FieldType targetType = type;
        Optional optionalNumberType = NumberTypes.numberTypeOf(type);
        // Every concrete number type shares one NUMBER child, so NUMBER_INT and NUMBER_LONG values
        // both land there.
        if (optionalNumberType.isPresent()) {
            targetType = FieldType.NUMBER;
        }

        TypeStats typeChild = (TypeStats)children.get(targetType);
        if (typeChild == null) {
            typeChild = NodeFactory.create(this, targetType);
            children.put(targetType, typeChild);
        }

        // number types are handled specially, since the exact number type is tracked as well
        if (typeChild instanceof NumberStats) {
            NumberStats numberChild = (NumberStats)typeChild;
            // NumberStats gets the original, exact type so it can count per number type; other
            // children just add to count.
            numberChild.addCount(type, count);
        }
        else {
            typeChild.count += count;
        }

        return typeChild;
    }

    public final boolean isRoot() {
        return this.parent == null;
    }


    @Override
    public void computeTotalRatio() {
        if (this.parent == null) {
            // At the root, the total ratio equals the parent ratio, which computeParentRatio sets
            // to 1.0.
            this.ratio = this.parentRatio;
        }
        else {
            // Reads the parent's ratio, so totals must be computed from the root downward and
            // after computeRatios has set parentRatio.
            ratio = this.parentRatio * this.parent.ratio;
        }
    }

    private void computeParentRatio() {
        if (this.parent == null) {
            this.parentRatio = 1.0;
            return;
        }
        // 30 occurrences under a parent counted 120 times gives 0.25. A parent count of zero
        // yields NaN or infinity.
        this.parentRatio = (double)this.count / (double)this.parent.count;
    }

    public final double getParentRatio() {
        return this.parentRatio;
    }

    private void computeAncestorRatio() {
        FieldNode ancestor = getParentField();
        if (ancestor == null) {
            this.ancestorRatio = 1.0;
        }
        else {
            // Unlike the parent ratio, this divides by the nearest FieldNode ancestor, skipping a
            // type node between them.
            this.ancestorRatio = (double)this.count / (double)ancestor.count;
        }
    }

    public final double getAncestorRatio() {
        return this.ancestorRatio;
    }

    @Override
    public void computeRatios() {
        computeParentRatio();
        computeAncestorRatio();
    }


    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public DocumentRecord toSerializedNode() {

        DocumentRecord record = new DocumentRecord();
        super.writeBase(record);


        record.name = this.name;

        // Keys are stored under their string form; restoreFrom maps them back with
        // FieldType.fromString.
        this.children
                .forEach((BiConsumer<FieldType, TypeStats>) (t, i) -> record.statsByType.put(t.toString(), i.toSerializedStat()));

        record.parentRatio = this.parentRatio;
        record.ancestorRatio = this.ancestorRatio;
        record.kind = this.kind.toString();

        return record;
    }

    /**
     * Expects the name, once brackets are removed, to contain a dot. "a[0].b" splits into "a0" and
     * "b"; a name with no dot makes fragments[1] throw ArrayIndexOutOfBoundsException.
     */
    public final Pair splitNamePair() {
        String[] fragments =
                this.name.replace("[", "").replace("]", "")
                        .split("\\.");
        return new Pair(fragments[0], fragments[1]);
    }



    protected final FieldNode restoreFrom(DocumentRecord record) {

        // Base state is restored first. Children from the record are then put into the existing
        // map by key, replacing any entry of the same type.
        super.readFrom(record);

        this.name = record.name;

        record.statsByType.forEach((BiConsumer<String, MaskableField>) (k, m) -> children.put(FieldType.fromString(k),  (TypeStats)createFromRecord(this, m)));

        this.parentRatio = record.parentRatio;
        this.ancestorRatio = record.ancestorRatio;
        this.kind = LicenseAction.valueOf(record.kind);

        return this;
    }

    public final FieldNode getParentField() {
        StatsNode node = this.parent;

        // Skips non-field nodes, such as the ArrayNode between an element field and its enclosing
        // field; returns null when no field lies above.
        while ((node != null) && ( !(node instanceof FieldNode))) {
            node = node.parent;
        }

        return (FieldNode)node;
    }


    public String getPath() {
        StringBuilder parentPath = new StringBuilder();
        FieldNode node = this;
        FieldNode parent = null;
        // Limits the walk to 100 fields; a deeper chain gets a leading "..." and the walk stops.
        int iterationLimit = 100;
        int iCount = 0;

        // walk up the field ancestors; overly deep chains are cut off with "..."
        while (node != null) {
            if (iCount++ >= iterationLimit) {
                parentPath.insert(0, "...");
                break;
            }

            // The root adds nothing to the path. A field directly under it yields just its raw
            // name, nested fields give "a.b", and an element of "tags" gives "tags.0".
            if (node.isRoot()) {
                break;
            }

            if (parent != null) {
                parentPath.insert(0, ".");
            }

            parentPath.insert(0, node.getRawName());

            parent = node;
            node = node.getParentField();
        }

        return parentPath.toString();
    }

    public boolean isSummary() {
return kind == LicenseAction.ARRAY_ELEMENTS_SUMMARY;
    }

    public boolean isArrayElement() {
        return kind == LicenseAction.ARRAY_ELEMENT;
    }

    public boolean isDocField() {
        return kind == LicenseAction.DOC_FIELD;
    }

    public boolean hasArrayChild() {
        return null != children.get(FieldType.ARRAY);
    }


    public boolean isNestedArrayElement() {
        if (kind != LicenseAction.ARRAY_ELEMENT) {
            return false;
        }

        // True only for an element whose enclosing field is itself an element, that is, an array
        // directly inside an array.
        FieldNode parentField = this.getParentField();
        if (parentField == null) {
            return false;
        }

        return parentField.isArrayElement();
    }

    @Override
    public String toString() {
        if (this.kind == LicenseAction.ARRAY_ELEMENT) {
            // Element fields print as their index in brackets, as in "[3]".
            return "[" + this.name + "]";
        }
        return this.getRawName();
    }


    @Override
    public MaskingReport toSerialized() {
        return toSerializedNode();
    }
}
