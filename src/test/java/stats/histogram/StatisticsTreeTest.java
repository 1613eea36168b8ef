package stats.histogram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.document.FieldType;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.schema.analysis.SchemaStatsJobs;
import t3.schema.model.AnalysisResult;
import t3.stats.histogram.model.BucketRecord;

class StatisticsTreeTest {

	static MongoServer server;
	static MongoClient client;

	@BeforeAll
	static void start() {
		server = MongoStandIn.start();
		client = MongoClients.create(MongoStandIn.uri(server));
	}

	@AfterAll
	static void stop() {
		client.close();
		server.shutdownNow();
	}

	private static FieldNode analyze(String name, Document... documents) {
		MongoCollection<Document> collection = client.getDatabase("stats").getCollection(name);
		collection.insertMany(List.of(documents));
		// A limit of 100 is above every test's document count, so each document inserted here is
		// analyzed.
		return SchemaStatsJobs.analyze(collection, new AnalysisResult.DataSource("stats", name, false), 100, null).getRoot();
	}

	/**
	 * Searches only the node's object child, matching on raw name, and fails with the name when
	 * nothing matches.
	 */
	private static FieldNode field(FieldNode parent, String name) {
		for (FieldNode field : parent.getObjectChild().getFields()) {
			if (field.getRawName().equals(name)) {
				return field;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	void numberTypesShareOneChildAndRatiosGoTopDown() {
		// `a` occurs in 5 of the 8 documents: four numbers and one string. That gives two type
		// children, a parent ratio of 5/8 = 0.625 and a Number global probability of 4/8 = 0.5.
		FieldNode root = analyze("numbers",
				new Document("a", 1), new Document("a", 2L), new Document("a", 1.5), new Document("a", new Decimal128(0)),
				new Document("a", "x"), new Document("b", new Document("c", 1)), new Document("b", new Document("d", 1)), new Document("b", 7));
		FieldNode a = field(root, "a");
		assertEquals(2, a.getChildren().size());
		NumberStats number = (NumberStats) a.getChildren().stream().filter(t -> t instanceof NumberStats).findFirst().get();
		// Int, long, double and Decimal128 each count once under a single Number node.
		assertEquals(Map.of(FieldType.NUMBER_INT, 1L, FieldType.NUMBER_LONG, 1L, FieldType.NUMBER, 1L, FieldType.NUMBER_DECIMAL, 1L), number.getSubtypes());
		assertEquals("Number", number.getTypeName());
		assertEquals(4, number.getOccurrences());
		// The zero comes from `Decimal128(0)`. The maximum of 1, 2, 1.5 and 0 is the long 2, read
		// as 2.0.
		assertEquals(1, number.getZeroCount());
		assertEquals(2.0, number.getMaximum());
		assertEquals(0.625, a.getParentRatio());
		assertEquals(0.5, number.getGlobalProbability(), 1e-9);

		// b.c: in one of the two sub-documents, one of the three b fields, one of eight documents
		FieldNode c = field(field(root, "b"), "c");
		// `b` occurs in 3 documents, two as sub-documents. `c` appears in one of those two (ratio
		// 0.5), in 1 of the 3 `b` occurrences (1/3) and in 1 of 8 documents.
		assertEquals(0.5, c.getParentRatio());
		assertEquals(1.0 / 3, c.getAncestorRatio(), 1e-9);
		assertEquals(1.0 / 8, c.getGlobalProbability(), 1e-9);
		assertEquals("b.c", c.getPath());
	}

	@Test
	void arraysKeepALengthHistogramASummaryAndOneFieldPerIndex() {
		// Lengths are 3, 1, 0 and 2. That makes 6 elements in total, an average of 6/4 = 1.5, and
		// three non-empty arrays for the summary.
		FieldNode root = analyze("arrays",
				new Document("tags", List.of("a", "b", "c")), new Document("tags", List.of("a")), new Document("tags", List.of()),
				new Document("tags", List.of(new Document("x", 1), "d")));
		ArrayNode tags = field(root, "tags").getArrayChild();
		assertEquals(6, tags.getTotalCount());
		assertEquals(1.5, tags.getAverageElementCount());
		assertEquals("tags[*]", tags.getSummary().getName());
		assertEquals(3, tags.getSummary().getContainingDocuments());
		List<Long> perIndex = new ArrayList<>();
		tags.getElements().forEach(e -> perIndex.add(((FieldNode) e).getOccurrences()));
		// Index 0 exists in three arrays, index 1 in two and index 2 only in the first one.
		assertEquals(List.of(3L, 2L, 1L), perIndex);
		assertEquals("tags.0", ((FieldNode) tags.getElements().iterator().next()).getName());
		// lengths 0, 1, 2 and 3 in buckets of one
		List<Long> lengths = new ArrayList<>();
		// The first stream statistic of the array node is taken to be the length histogram. Each
		// of the lengths 0 to 3 lands in its own one-wide bucket.
		for (BucketRecord bucket : ((t3.stats.histogram.builders.HistogramBuilder) tags.streamStats().findFirst().get()).getBuckets()) {
			lengths.add(bucket.count);
		}
		assertEquals(List.of(1L, 1L, 1L, 1L), lengths);
		// an object element is walked into under the summary too
		assertEquals(1, field(tags.getSummary(), "x").getOccurrences());
	}

	@Test
	void aRestoredTreeSavesTheSameRecords() {
		// Mixes ints, doubles, strings, dates, booleans, a nested list and a sub-document, so many
		// node kinds go through the round trip.
		FieldNode root = analyze("restore",
				new Document("n", 3).append("s", "text").append("when", new java.util.Date(0)).append("on", true),
				new Document("n", 4.5).append("list", List.of(1, List.of(2, 3))).append("sub", new Document("k", "v")));
		// Gson refuses NaN and infinite doubles unless this option is on, so such values in the
		// records would make `toJson` throw.
		Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
		String saved = gson.toJson(root.toSerializedNode());
		// Rebuilt with no parent straight from the records. The test then checks that saving it
		// again yields JSON identical to the first save.
		FieldNode restored = (FieldNode) StatsNode.createFromRecord(null, root.toSerializedNode());
		assertEquals(saved, gson.toJson(restored.toSerializedNode()));
	}
}
