/*
 * Data operations are applied to a Document2 with the same document as both arguments, so each
 * operation changes it in place and sees the changes of the ones before it. OperationResult maps
 * each target collection to the documents produced for it. The helpers convert those documents
 * back to BSON Documents so they can be compared with parsed JSON. The last test checks that every
 * operation, including an unwind with nested operations, survives toMap, deserialize and copy
 * unchanged.
 */
package t3.dataman.gui.operations;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import app.utils.document.FieldType;
import t3.dataman.gui.migration.TargetCollection;
import t3.utils.conversion.DocumentConverter;

class DataOperationTest {

    private static final TargetCollection PEOPLE = new TargetCollection("shop", "people");
    private static final TargetCollection TAGS = new TargetCollection("shop", "tags");

    private static Document2 doc(String json) {
        return DocumentConverter.fromDocument(Document.parse(json));
    }

    private static List<Document> results(OperationResult result, TargetCollection collection) {
        List<Document> docs = new ArrayList<>();
        // The cast assumes the collection has an entry in the results.
        for (Object d : (List) result.getResults().get(collection)) {
            // Converting to Document makes equality a map comparison, so field order in the
            // expected JSON does not matter.
            docs.add(DocumentConverter.toDocument((Document2) d));
        }
        return docs;
    }

    @Test
    void reschemaOperationsChangeTheDocument() {
        Document2 d = doc("{_id: 1, name: 'Ada', qty: '7', tags: ['7', 'y'], address: {city: 'London'}}");
        new AddFieldOperation(PEOPLE, "zip", "address", FieldType.STRING).applyWithoutLog(d, d);
        new AddFieldOperation(PEOPLE, "alias", "", "name").applyWithoutLog(d, d);
        new ChangeTypeOperation(PEOPLE, "qty", FieldType.NUMBER_INT, -1).applyWithoutLog(d, d);
        List<String> log = new ArrayList<>();
        new ChangeTypeOperation(PEOPLE, "address", FieldType.DATE, null).apply(d, d, log::add);
        new InsertRelationshipOperation("rel", PEOPLE, TAGS).applyWithoutLog(d, d);
        // Only the last operation's result is compared, but it carries every earlier change: qty
        // '7' became 7, alias copied 'Ada', and rel got 0.
        OperationResult extracted = new ExtractArrayOperation(PEOPLE, TAGS, "tags", true).applyWithoutLog(d, d);

        // address is null because an object cannot become a date, so the null fallback was used;
        // the zip added under it is gone with it.
        assertEquals(Document.parse("{_id: 1, name: 'Ada', qty: 7, tags: [0, 1], address: null, alias: 'Ada', rel: 0}"),
                results(extracted, PEOPLE).get(0));
        assertTrue(d.resolvePath("address").getType() == FieldType.DATE && log.get(0).contains("Using fallback value"));
        // Each array element becomes its own document in the tags collection, and its key, 0 or 1,
        // replaces the element in the people document.
        assertEquals(List.of(Document.parse("{extractedValue: '7', tags_foreignKey: 0}"),
                Document.parse("{extractedValue: 'y', tags_foreignKey: 1}")), results(extracted, TAGS));
    }

    @Test
    void extractIntoChildAndUnwindWithNestedOperations() {
        Document2 d = doc("{_id: 1, tags: ['a', 'b'], tags_foreignKey: 9}");
        ExtractArrayOperation extract = new ExtractArrayOperation(PEOPLE, TAGS, "tags", false);
        OperationResult r = extract.applyWithoutLog(d, d);
        // tags_foreignKey already holds 9, so the new key goes into tags_foreignKey_1 and the tags
        // array is removed.
        assertEquals(Document.parse("{_id: 1, tags_foreignKey: 9, tags_foreignKey_1: 0}"), results(r, PEOPLE).get(0));
        assertEquals(2, results(r, TAGS).size());
        Document2 untagged = doc("{_id: 2, name: 'Bo'}");
        OperationResult passed = extract.applyWithoutLog(untagged, untagged);
        assertEquals(List.of(Document.parse("{_id: 2, name: 'Bo'}")), results(passed, PEOPLE));
        // A document without the array passes through unchanged, and the tags collection gets no
        // entry at all.
        assertNull(passed.getResults().get(TAGS));

        Document2 order = doc("{_id: 5, items: [{sku: 'a'}, {sku: 'b'}]}");
        AddFieldOperation sku = new AddFieldOperation(PEOPLE, "sku", "", "sku");
        sku.setApplied(true);
        InsertRelationshipOperation rel = new InsertRelationshipOperation("orderId", PEOPLE, TAGS, false);
        UnwindOperation unwind = new UnwindOperation(PEOPLE, "items", List.of(sku, rel));
        unwind.applyWithoutLog(order, order);
        // Copies give the second run the same input; its orderId is 1 for both unwound documents
        // because the first run used 0.
        OperationResult second = unwind.applyWithoutLog(order.copy(), order.copy());
        // Each element gives one document that keeps the whole items array and takes sku from that
        // element.
        assertEquals(List.of(Document.parse("{_id: 5, items: [{sku: 'a'}, {sku: 'b'}], sku: 'a', orderId: 1}"),
                Document.parse("{_id: 5, items: [{sku: 'a'}, {sku: 'b'}], sku: 'b', orderId: 1}")), results(second, PEOPLE));
    }

    @Test
    void mapsRoundTripAndCopiesMatch() {
        List<DataOperation> ops = List.of(
                new AddFieldOperation(PEOPLE, "zip", "address", FieldType.STRING),
                new AddFieldOperation(PEOPLE, "alias", "", "name"),
                new ChangeTypeOperation(PEOPLE, "qty", FieldType.NUMBER_LONG, 0L),
                new ExtractArrayOperation(PEOPLE, TAGS, "tags", true),
                new InsertRelationshipOperation("rel", PEOPLE, TAGS, false));
        List<DataOperation> all = new ArrayList<>(ops);
        // The unwind holds the other operations as nested ones, so their maps must also survive
        // the round trip inside it.
        all.add(new UnwindOperation(PEOPLE, "items", ops));
        for (DataOperation op : all) {
            Map map = op.toMap();
            DataOperation read = DataOperation.deserialize(map);
            assertEquals(op.getClass(), read.getClass());
            assertEquals(map, read.toMap());
            // The copy must serialize the same as the original.
            assertEquals(map, op.copy().toMap());
            assertEquals(op.toString(), read.toString());
        }
    }
}
