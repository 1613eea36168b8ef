/*
 * Collects named result values for one document and renders them as a BSON Document in the order
 * given by fieldOrder. Names missing from fieldOrder are dropped, and names in fieldOrder that
 * have no value are omitted. Each error flag is true when any contained field reports that error.
 */
package t3.utils.al.resultdoc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.conversion.DocumentConverter;

class DocumentValue implements ResultValue {

    private final List fieldOrder;
    private final Map<String, ResultValue> fields = new LinkedHashMap<>();

    public DocumentValue(List fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    public Document2 toValue() {
        return DocumentConverter.fromDocument(toDocument());
    }

    /**
     * Each name may be set once. A second value for the same name throws instead of overwriting
     * the first.
     */
    void putField(String name, ResultValue value) {
        if (fields.containsKey(name)) {
            throw new IllegalArgumentException("More than one object has a field with key \"" + name + "\"");
        }
        fields.put(name, value);
    }

    public Document toDocument() {
        Map<String, ResultValue> ord = orderedFields();

        Document d = new Document();
        for (String s : ord.keySet()) {
            // Nested values are converted recursively through toJava, so child documents and lists
            // become plain Java structures.
            d.put(s, ord.get(s).toJava());
        }

        return d;
    }

    private Map<String, ResultValue> orderedFields() {
        Map<String, ResultValue> m = new LinkedHashMap<>();

        for (String s : (List<String>) fieldOrder) {
            if (fields.containsKey(s)) {
                m.put(s, fields.get(s));
            }
        }

        return m;
    }

    @Override
    public boolean hasMapError() {
        return fields.values().stream().anyMatch(ResultValue::hasMapError);
    }

    @Override
    public boolean hasListError() {
        return fields.values().stream().anyMatch(ResultValue::hasListError);
    }

    @Override
    public Object toJava() {
        return toDocument();
    }

}
