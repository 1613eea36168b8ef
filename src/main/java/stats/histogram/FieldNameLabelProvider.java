package stats.histogram;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import t3.stats.histogram.model.DocumentRecord;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;
import app.utils.document.FieldType;

/**
 * The OBJECT type of a field: the sub-document's fields, by name.
 */
public class FieldNameLabelProvider extends TypeStats {

    private final Map<String, FieldNode> fields = new LinkedHashMap<>();

    public FieldNameLabelProvider(FieldNode owner) {
        super(owner, FieldType.OBJECT);
    }

    public FieldNode getOrCreateField(String name) {
        return fields.computeIfAbsent(name, key -> new FieldNode(this, key));
    }

    public Collection<FieldNode> getFields() {
        return fields.values();
    }

    @Override
    public boolean hasChildren() {
        return !fields.isEmpty();
    }

    @Override
    protected void writeTo(MaskableField record) {
        super.writeTo(record);
        fields.values().forEach(field -> record.fields.add(field.toSerializedNode()));
    }

    @Override
    public void readFrom(MaskingReport record) {
        super.readFrom(record);
        fields.clear();
        for (DocumentRecord field : ((MaskableField) record).fields) {
            fields.put(field.name, (FieldNode) createFromRecord(this, field));
        }
    }
}
