/*
 * Runs sample BSON documents, converted to Document2, through SchemaAnalyzer.analyze and checks
 * the tree of SchemaField and schema nodes that comes back. It then calls SchemaField.buildFields
 * and buildField directly on a DocumentNode whose DocumentTypeStats are filled by hand. Together
 * the tests pin which type nodes each flag combination yields.
 */
package t3.utils.sqlexport.schema;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.SchemaAnalyzer;
import t3.utils.conversion.DocumentConverter;
import t3.utils.stats.DocumentTypeStats;

class SchemaFieldTest {

    /**
     * The two documents disagree on purpose. name is a string in one and an int in the other, and
     * tags holds a string and an int in one and is empty in the other. address and note occur only
     * in the first, items only in the second. Each call parses anew, so callers get fresh objects.
     */
    private static List<Document2> samples() {
        return List.of(
                DocumentConverter.fromDocument(Document.parse("{_id: 1, name: 'a', tags: ['x', 2], address: {city: 'L'}, note: null}")),
                DocumentConverter.fromDocument(Document.parse("{_id: 2, name: 3, tags: [], items: [{sku: 'b'}]}")));
    }

    @Test
    void typeTreeOfSampleDocuments() {
        SchemaField root = SchemaAnalyzer.analyze("people", samples(), true, false, false);
        ObjectSchema object = (ObjectSchema) root.getFirstNode();
        // Fields keep first-seen order: the five of the first document, then items, which only the
        // second document adds.
        assertEquals(List.of("_id", "name", "tags", "address", "note", "items"),
                object.getFields().stream().map(SchemaField::getName).toList());
        assertSame(ScalarSchema.numberInt, object.getField("_id").getFirstNode());
        assertSame(ScalarSchema.string, object.getField("name").getFirstNode());
        assertEquals("address.city", ((ObjectSchema) object.getField("address").getFirstNode()).getField("city").getPath());
        // note is only ever null in these samples, and with these flags the test expects mixed
        // rather than nullType.
        assertSame(ScalarSchema.mixed, object.getField("note").getFirstNode());
        ArraySchema tags = (ArraySchema) object.getField("tags").getFirstNode();
        assertEquals(Set.of(ScalarSchema.string, ScalarSchema.numberInt), tags.getTypes());
        ArraySchema items = (ArraySchema) object.getField("items").getFirstNode();
        // The expected set holds an empty ObjectSchema.create(), so the element schema found for
        // {sku: 'b'} must compare equal to it.
        assertEquals(Set.of(ObjectSchema.create()), items.getTypes());

        // with several types asked for (as the masking tab asks), child fields list each type seen, null too
        List<Document2> more = List.of(samples().get(0), samples().get(1), DocumentConverter.fromDocument(Document.parse("{note: 'n'}")));
        ObjectSchema several = (ObjectSchema) SchemaAnalyzer.analyze("people", more, true, true, true).getFirstNode();
        assertEquals(List.of(ScalarSchema.string, ScalarSchema.numberInt), several.getField("name").getNodes());
        assertEquals(List.of(ScalarSchema.nullType, ScalarSchema.string), several.getField("note").getNodes());
    }

    @Test
    void mixedTypesGiveOneNodePerCandidate() {
        DocumentNode name = new DocumentNode("name", FieldType.STRING, "a");
        DocumentTypeStats stats = name.computeAttribute(DocumentTypeStats.class, DocumentTypeStats::new);
        stats.record(FieldType.NULL, FieldType.OBJECT);
        stats.record(FieldType.NUMBER_INT, FieldType.OBJECT);
        stats.record(FieldType.STRING, FieldType.OBJECT);
        // The two buildFields calls differ only in their last flag. With it false the recorded
        // NULL is left out; with it true nullType leads the list.
        assertEquals(List.of(ScalarSchema.numberInt, ScalarSchema.string),
                SchemaField.buildFields(null, name, true, true, false).getNodes());
        assertEquals(List.of(ScalarSchema.nullType, ScalarSchema.numberInt, ScalarSchema.string),
                SchemaField.buildFields(null, name, true, true, true).getNodes());
        assertSame(ScalarSchema.numberInt, SchemaField.buildField(null, name, true).getFirstNode());
        assertSame(ScalarSchema.string, SchemaField.buildField(null, name, false).getFirstNode());
        // A field built with no nodes answers unknown instead of failing.
        assertSame(ScalarSchema.unknown, new SchemaField(null, "x", List.of()).getFirstNode());
    }
}
