/*
 * Builds Document2 trees from BSON Documents through DocumentConverter. The tests check paths,
 * parent and document links, deep copies, text and regex search, and DocsContainer lookups and
 * dominant types. They also check binary subtype labels, dot-notation modes, field-name violations
 * and XStream round trips. sample() builds a new tree on each call, so every test and every
 * comparison gets its own tree.
 */
package app.utils.document;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.Binary;
import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;

import t3.utils.bson.uuid.UuidRepresentation;
import t3.utils.conversion.DocumentConverter;
import t3.utils.preferences.AppPreferences;

class DocumentTreeTest {

    private static Document2 sample() {
        return DocumentConverter.fromDocument(Document.parse(
                "{_id: 1, name: 'Ada Lovelace', tags: ['x', 'y'], items: [{sku: 'a', qty: 2}, {sku: 'b', qty: 5}],"
                        + " address: {city: 'London', geo: {lat: 51.5}}}"));
    }

    @Test
    void treeFromBsonAndBack() {
        Document2 doc = sample();
        // Array indexes are plain path segments. The parent of qty is the element object, which is
        // itself an array element.
        DocumentNode qty = doc.resolvePath("items.1.qty");
        assertEquals(5, qty.getValue());
        assertEquals("items.1.qty", qty.getFullPath());
        assertEquals(List.of("items", "1", "qty"), qty.getPathSegments());
        assertSame(doc, qty.getDocumentRef());
        assertTrue(qty.getParent().isArrayElement());
        assertEquals("London", doc.getValueAtPath("address.city"));
        // A leading "$" segment names the document root, so both lookups reach the same node.
        assertSame(doc.resolvePath("tags.0"), doc.resolvePathSegments(List.of("$", "tags", "0")));
        // A path that continues past a string value resolves to null rather than throwing.
        assertNull(doc.resolvePath("address.city.x"));
        // The ten leaves are _id, name, the two tags, the two sku and two qty values, city and
        // lat.
        assertEquals(10, doc.getLeaves().size());
        assertEquals(17, doc.getDescendants().size());
        assertEquals(1, doc.getIdValue());
        Document back = DocumentConverter.toDocument(doc);
        // Converting a second fresh sample gives an equal Document, so the round trip keeps every
        // field.
        assertEquals(DocumentConverter.toDocument(sample()), back);
        assertEquals(Document.parse("{lat: 51.5}"), back.get("address", Document.class).get("geo"));
    }

    @Test
    void copyIsDeepAndStructurallyEqual() {
        Document2 doc = sample();
        // The copy is deep: its nodes point to the copy as their document, and setting lat in the
        // copy leaves the original at 51.5.
        Document2 copy = doc.copy();
        assertTrue(doc.matchesFields(copy));
        assertSame(copy, copy.resolvePath("address.geo.lat").getDocumentRef());
        copy.resolvePath("address.geo.lat").setValue(0.0);
        assertFalse(doc.matchesFields(copy));
        assertEquals(51.5, doc.getValueAtPath("address.geo.lat"));
        assertEquals("[ 2 elements ]", copy.resolvePath("tags").toString());
        ArrayField items = (ArrayField) copy.resolvePath("items");
        assertTrue(items.isArrayOfObjects());
        assertEquals(List.of("address.city", "address.geo.lat"),
                ((ArrayNode) copy.resolvePath("address")).collectLeaves(true).stream().map(DocumentNode::getFullPath).toList());
    }

    @Test
    void findInValues() {
        Document2 doc = sample();
        DocumentNode name = doc.resolvePath("name");
        // The flag is case sensitivity: with false "LOVE" is found in the name value, and with
        // true it is not.
        assertTrue(name.containsString("LOVE", false));
        assertFalse(name.containsString("LOVE", true));
        List<Pair<Integer, Integer>> found = name.findAllOccurrences("a", false);
        // Pairs are start-inclusive and end-exclusive: ignoring case, "a" occurs at 0, 2 and 9 of
        // the name value.
        assertEquals(List.of(new Pair<>(0, 1), new Pair<>(2, 3), new Pair<>(9, 10)), found);
        // Ignoring case, "lo" matches at 4 to 6, and "a" followed by "c" matches at 9 to 10.
        assertEquals(List.of(new Pair<>(4, 6), new Pair<>(9, 10)), name.findRegexMatches("lo|a(?=c)", false));
        // The numeric _id is searched as its text, so "1" is found.
        assertTrue(doc.resolvePath("_id").containsString("1", true));
    }

    @Test
    void docsContainerIdsLookupsAndDominantType() {
        DocsContainer container = DocsContainer.create("people");
        // This document has no _id child, yet getIdFieldName still gives "_id".
        Document2 noId = new Document2("n", "");
        noId.addChild(new DocumentNode("k", FieldType.OBJECT));
        container.addItem(noId);
        assertEquals("_id", noId.getIdFieldName());
        Document2 doc = sample();
        container.addItem(doc);
        // The mapping turns the sample's _id of 1 into 2, which equals the searched value, so the
        // sample is returned.
        assertSame(doc, container.findByValue(2, node -> ((Number) node.getValue()).intValue() + 1));
        assertEquals(FieldType.OBJECT, container.dominantType("k"));
        // A field no document has falls back to STRING.
        assertEquals(FieldType.STRING, container.dominantType("missing"));
        container.addItem(DocumentConverter.fromDocument(new Document("k", "s")));
        // With one OBJECT and one STRING value for k, the result stays OBJECT.
        assertEquals(FieldType.OBJECT, container.dominantType("k"));
    }

    @Test
    void labelsModesViolationsAndAliases() {
        // The UUID representation is a global preference. Set to CSUUID, it changes the name and
        // description given for subtype 3.
        AppPreferences.getInstance().setUuidRepresentation(UuidRepresentation.CSUUID);
        assertEquals("CSUUID", BinarySubtypes.getSubtypeName((byte) 3));
        assertEquals("UUID - Legacy Encoding (0x03) for .NET", BinarySubtypes.getSubtypeDescription((byte) 3));
        assertEquals("User 0x85", BinarySubtypes.getSubtypeName((byte) 0x85));
        assertEquals(4, BinarySubtypes.getBinarySubtype(DocumentConverter.toNode("b", new Binary((byte) 4, new byte[1]))));
        // Parsing ignores surrounding spaces and case, and an unknown name gives null.
        assertEquals(DotNotationArrayMode.SQUASH, DotNotationArrayMode.fromSerializationString(" Squash "));
        assertNull(DotNotationArrayMode.fromSerializationString("none"));
        // "$a" is passed twice but keeps one key, so the map holds two entries: "$a" and "a.b".
        Map<?, ?> violations = new InvalidFieldNameException(List.of("$a"), List.of("a.b"), List.of(), List.of("$a")).getViolations();
        assertEquals("field names cannot contain '$' : $a", violations.get("$a"));
        assertEquals(2, violations.size());

        XStream xstream = new XStream();
        xstream.allowTypesByWildcard(new String[] {"app.utils.document.**"});
        DocumentNode.registerConverters(xstream);
        Document2.registerConverters(xstream);
        String xml = xstream.toXML(sample());
        // The root element carries the alias set by the registered converters, not Document2's
        // class name.
        assertTrue(xml.startsWith("<t3.utils.document.g>"), xml);
        Document2 read = (Document2) xstream.fromXML(xml);
        assertTrue(read.matchesFields(sample()));
        // After reading, nodes point back to the read document, not to anything serialized with
        // it.
        assertSame(read, read.resolvePath("items.0.sku").getDocumentRef());
    }
}
