/*
 * Unit checks of FindQuery as a chain of operations, with no server. They cover parsing a JSON
 * filter, projection and sort, the shell-like text form, cloning and equality, and the find
 * operation every query starts with. They also cover optional cursor settings such as hint and
 * collation, including a collation read back from a raw stage document.
 */
package t3.utils.query.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationStrength;

import t3.utils.json.JsonParseException;

class FindQueryTest {

    @Test
    void buildAFindQuery() throws Exception {
        FindQuery q = FindQuery.forNamespace("shop", "orders")
                .findJson("{status: 'A', qty: {$gt: 5}}", "{item: 1}")
                .sortJson("{qty: -1}")
                .withSkip(10).withLimit(5).withMaxTimeMs(3000L).withBatchSize(0);
        assertEquals(Document.parse("{status: 'A', qty: {$gt: 5}}"), q.getFilter());
        assertEquals(new Document("item", 1), q.getProjection());
        assertTrue(q.hasProjection() && q.hasSort());
        assertEquals(10, q.getSkip());
        assertEquals(5, q.getLimit());
        assertEquals("{\"status\": \"A\", \"qty\": {\"$gt\": 5}}", q.getQueryText());
        // toString lists the operations in the order they were added; batch size 0 does not appear
        // in the text.
        assertEquals("shop.orders.find([Document{{status=A, qty=Document{{$gt=5}}}}, Document{{item=1}}])"
                + ".sort([Document{{qty=-1}}]).skip([10]).limit([5]).maxTimeMS([3000])", q.toString());
        // The clone is equal and hashes the same; changing its limit leaves the original at 5, so
        // the two do not share operations.
        FindQuery copy = (FindQuery) q.clone();
        assertEquals(q, copy);
        assertEquals(q.hashCode(), copy.hashCode());
        copy.withLimit(7);
        assertEquals(5, q.getLimit());
        assertNotEquals(q, copy);
        // Truncated JSON makes findJsonFilter throw JsonParseException.
        assertThrows(JsonParseException.class, () -> FindQuery.forNamespace("shop", "orders").findJsonFilter("{status: "));
    }

    @Test
    void aQueryAlwaysStartsWithFind() {
        FindQuery q = FindQuery.forNamespace("shop", "orders");
        // A fresh query already holds an empty find, so after withLimit it has two operations.
        assertEquals("shop.orders.find()", q.toString());
        assertEquals("{}", q.getQueryText());
        q.withLimit(3);
        assertEquals(2, q.operationCount());
        assertEquals(new Document(), q.getFilter());
        assertTrue(q.getFirstOperation().isFindOperation());
        // A pipeline without a find still gets one in front, and the skip is read from the later
        // stage.
        FindQuery piped = FindQuery.withPipeline("shop", "orders", new OperationList(new Operation("skip", 4)));
        assertEquals("find", piped.getFirstOperation().getName());
        assertEquals(4, piped.getSkip());
        // A stage added with a null projection is shown as null in the text.
        assertEquals("shop.orders.find([Document{{}}, null])", FindQuery.forNamespace("shop", "orders").addStage("find", new Document(), null).toString());
    }

    @Test
    void builderOptions() throws Exception {
        Set<String> options = new HashSet<>(Set.of("tailable"));
        FindQuery q = FindQuery.withPipelineAndOptions("shop", "orders", null, options)
                .findFilter(null)
                .withHint(new BsonString("qty_1"))
                .withCollation(Collation.builder().locale("fr").collationStrength(CollationStrength.PRIMARY).build())
                .withAllowDiskUse(true).withNoCursorTimeout(false).withReturnKey(true).withShowRecordId(true)
                .withMax(new Document("qty", 10)).withMin(null);
        assertEquals(Optional.of(new BsonString("qty_1")), q.getHint());
        assertEquals("fr", q.getCollation().getLocale());
        assertTrue(q.isAllowDiskUse());
        // A skip of 0 is left out of the text.
        assertFalse(q.withSkip(0).withLimit(-1).toString().contains("skip"));
        q.withCollation(null);
        assertNull(q.getCollation());
        // The clone's options equal the original set but are a different instance.
        FindQuery copy = (FindQuery) q.clone();
        assertEquals(options, copy.getOptions());
        assertNotSame(options, copy.getOptions());

        FindQuery withDocument = FindQuery.forNamespace("shop", "orders")
                .findFilter(new Document("a", 1));
        // A raw collation stage is read back: strength 2 gives SECONDARY, while a document with an
        // unknown key such as "color" yields no collation.
        withDocument.addStage("collation", new Document("locale", "de").append("strength", 2));
        assertEquals(CollationStrength.SECONDARY, withDocument.getCollation().getStrength());
        withDocument.removeStage("collation");
        withDocument.addStage("collation", new Document("locale", "de").append("color", "red"));
        assertNull(withDocument.getCollation());
        // With no hint stage the hint is Optional.empty.
        assertEquals(Optional.empty(), withDocument.getHint());
        assertEquals(new BsonInt32(1), withDocument.withHint(new BsonInt32(1)).getHint().get());
    }
}
