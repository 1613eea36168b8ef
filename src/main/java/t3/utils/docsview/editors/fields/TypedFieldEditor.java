package t3.utils.docsview.editors.fields;

import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import com.mongodb.DBRef;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.conversion.DocumentConverter;
import t3.utils.docsview.editors.ValidatedValue;
import t3.utils.format.IdFormatter;

/**
 * Multi-line shell JSON of a value of one type: an object, an array, code, a regular expression
 * (/a+/i), a DBRef ({"$ref": ..., "$id": ...}) or binary data (BinData(0, "...")).
 */
public class TypedFieldEditor extends ContentEditor {

    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

    protected final FieldType type;

    public TypedFieldEditor(Composite parent, FieldType type, IdFormatter formatter) {
        super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL, formatter);
        this.type = type;
    }

    @Override
    protected ValidatedValue parse(String input) {
        Object value;
        try {
            value = Document.parse("{\"v\": " + input + "\n}").get("v");
        } catch (RuntimeException e) {
            return new ValidatedValue(null, e.getMessage());
        }
        if (type == FieldType.DBREF && value instanceof Document && ((Document) value).containsKey("$ref")) {
            Document ref = (Document) value;
            value = new DBRef(ref.getString("$db"), ref.getString("$ref"), ref.get("$id"));
        }
        FieldType parsed = DocumentConverter.typeOf(value);
        if (parsed != type) {
            return new ValidatedValue(null, "Not a value of type " + type.getDescription() + ": " + parsed.getDescription());
        }
        return new ValidatedValue(value, null);
    }

    @Override
    protected String format(Object value) {
        Object shown = value;
        if (value instanceof DBRef) {
            DBRef ref = (DBRef) value;
            shown = new Document("$ref", ref.getCollectionName()).append("$id", ref.getId());
            if (ref.getDatabaseName() != null) {
                ((Document) shown).append("$db", ref.getDatabaseName());
            }
        } else if (value instanceof List || value == null && type == FieldType.ARRAY) {
            shown = value == null ? List.of() : value;
        }
        String json = new Document("v", shown).toJson(SHELL);
        return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
    }
}
