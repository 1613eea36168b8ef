/*
 * Holds the fields of an object type, keyed by name in first-seen order. It appends them to its
 * own saved record and restores them from it, building each field from its record.
 */
package stats.histogram;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.document.FieldType;
import t3.stats.histogram.model.DocumentRecord;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;

/**
 * The sub-document type of a field: its fields by name, in the order first seen.
 */
public class FieldNameLabelProvider extends TypeStats {

    private final Map<String, FieldNode> fields = new LinkedHashMap<>();

    public FieldNameLabelProvider(FieldNode owner) {
        super(owner, FieldType.OBJECT);
    }

    public FieldNode getOrCreateField(String name) {
        // A repeated name returns the existing node, so every occurrence of a name counts into one
        // field.
        return fields.computeIfAbsent(name, n -> new FieldNode(this, n));
    }

    public Collection<FieldNode> getFields() {
        return fields.values();
    }

    @Override
    public boolean hasChildren() {
        return !fields.isEmpty();
    }

    @Override
    public MaskableField toSerializedStat() {
        MaskableField record = super.toSerializedStat();
        fields.values().forEach(field -> record.fields.add(field.toSerializedNode()));
        return record;
    }

    @Override
    public void readFrom(MaskingReport report) {
        super.readFrom(report);
        for (DocumentRecord field : ((MaskableField) report).fields) {
            // A duplicate name in the record replaces the earlier field but keeps its first
            // position, as LinkedHashMap does on put.
            fields.put(field.name, (FieldNode) createFromRecord(this, field));
        }
    }
}
