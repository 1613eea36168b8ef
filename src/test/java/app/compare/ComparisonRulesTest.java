package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

import app.compare.result.entry.DocumentEntry;
import app.compare.result.pair.DocumentPair;
import app.utils.bson.diff.DocumentComparator;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;

class ComparisonRulesTest {

	/**
	 * Both sides point to database db with random ids, and all other settings stay fixed, so each
	 * outcome depends only on the arguments given.
	 */
	private static ComparisonConfig config(FieldMode mode, boolean numbersEqual, boolean tolerance) {
		return new ComparisonConfig(new CollectionConfig(UUID.randomUUID(), "db", "a"), new CollectionConfig(UUID.randomUUID(), "db", "b"),
			true, null, mode, null, null, 1000, numbersEqual, tolerance, 0.01, true);
	}

	@Test
	void rulesMatchTheWholePathOrAnyOccurrenceBoundedByDots() {
		FieldRuleList absolute = new FieldRuleList(List.of(new FieldRule("a.c", MatchType.ABSOLUTE_PATH)));
		// An absolute rule matches only the full path, not a longer path ending in it.
		assertTrue(absolute.matchesPath("a.c"));
		assertFalse(absolute.matchesPath("b.a.c"));
		FieldRuleList any = new FieldRuleList(List.of(new FieldRule("c", MatchType.ANY_OCCURRENCE)));
		// Any-occurrence matches a whole dot-bounded segment: cd.c ends in segment c and c.x
		// starts with it, while a.cd holds cd but never c.
		assertTrue(any.matchesPath("cd.c"));
		assertTrue(any.matchesPath("c.x"));
		assertFalse(any.matchesPath("a.cd"));
		// a rule just added in the settings has no name yet
		assertFalse(new FieldRuleList(List.of(new FieldRule("", MatchType.ANY_OCCURRENCE))).matchesPath("a.b"));
	}

	@Test
	void numbersCompareByTypeUnlessNumbersEqualAndFloatsWithinTheTolerance() {
		Document a = new Document("n", 1).append("f", 1.0);
		Document b = new Document("n", 1L).append("f", 1.005);
		// n is an int against a long, and f is 1.0 against 1.005. The type difference counts
		// without numbersEqual and the 0.005 gap counts without tolerance, so only both flags
		// together make the documents equal.
		assertFalse(DocumentComparator.isEqual(a, b, config(FieldMode.ALL_FIELDS, false, true)));
		assertFalse(DocumentComparator.isEqual(a, b, config(FieldMode.ALL_FIELDS, true, false)));
		assertTrue(DocumentComparator.isEqual(a, b, config(FieldMode.ALL_FIELDS, true, true)));
		// null counts as missing
		assertTrue(DocumentComparator.isEqual(new Document("x", null), new Document(), config(FieldMode.ALL_FIELDS, false, false)));
	}

	@Test
	void aNumberThatIsNotFiniteDiffersFromANumberOfAnotherType() {
		ComparisonConfig config = config(FieldMode.ALL_FIELDS, true, false);
		// Even with numbersEqual on, NaN and infinity do not equal a finite number of another
		// type, yet negative infinity as a double equals negative infinity as Decimal128.
		assertFalse(DocumentComparator.isEqual(new Document("n", Double.NaN), new Document("n", 1), config));
		assertFalse(DocumentComparator.isEqual(new Document("n", 1), new Document("n", Decimal128.POSITIVE_INFINITY), config));
		assertTrue(DocumentComparator.isEqual(new Document("n", Double.NEGATIVE_INFINITY), new Document("n", Decimal128.NEGATIVE_INFINITY), config));
	}

	@Test
	void ignoredFieldsAreLeftOutOfTheDiffAndAChangedDocumentIsReported() {
		MongoServer server = MongoStandIn.start();
		ConnectionInfo conn = new ConnectionInfo(new ConnectionTarget(UUID.randomUUID(), "stand-in", MongoStandIn.uri(server)));
		try {
			// Document _id 1 differs in x and in meta.t, and _id 2 is identical on both sides.
			conn.getDatabase("db").getCollection("a").insertMany(List.of(new Document("_id", 1).append("x", 1).append("meta", new Document("t", 1)),
				new Document("_id", 2).append("x", 2)));
			conn.getDatabase("db").getCollection("b").insertMany(List.of(new Document("_id", 1).append("x", 5).append("meta", new Document("t", 2)),
				new Document("_id", 2).append("x", 2)));
			ComparisonConfig config = config(FieldMode.IGNORED_FIELDS, false, false);
			// Ignoring any field named t removes meta.t from the diff, leaving x as the only path.
			config.getIgnoredFields().addRule(new FieldRule("t", MatchType.ANY_OCCURRENCE));
			DocumentMatcher matcher = new DocumentMatcher(config);
			// The entry holds a hash of the source document as it stands now.
			DocumentEntry entry = new DocumentEntry(1, DocumentMatcher.hash(conn.getDatabase("db").getCollection("a").find(new Document("_id", 1)).first()));
			DocumentPair pair = matcher.buildPair(entry, conn, conn);
			assertEquals(List.of("x"), matcher.compare(pair, entry, config.getIgnoredFields()).getPaths());

			// After this change the source no longer matches the hash kept in the entry, and the
			// retriever returns null in that entry's slot.
			conn.getDatabase("db").getCollection("a").updateOne(new Document("_id", 1), new Document("$set", new Document("x", 9)));
			DocPairRetriever retriever = new DocPairRetriever(List.of(entry), conn, conn, config.getIgnoredFields(), config);
			assertNull(retriever.retrievePairs(0, 10).get(0));

			// a cancelled run stops and says it is not complete
			CollectionComparison run = new CollectionComparison(config, conn, conn);
			// cancel comes before run, so a flag set this early must still stop the run.
			run.cancel();
			assertFalse(run.run((done, total) -> {
			}).isComplete());
		} finally {
			conn.close();
			server.shutdownNow();
		}
	}
}
