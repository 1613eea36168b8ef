/*
 * Runs FindQuery against an in-process Mongo server seeded once with twenty orders. The server and
 * connection are static fields shared by all tests, opened in @BeforeAll and closed in @AfterAll.
 * The tests check that the cursor results, the two counts and the explain plan honour the filter,
 * sort, skip, limit and projection.
 */
package t3.utils.query.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.Verbosity;

class FindQueryServerTest {

	static MongoServer server;
	static ConnectionInfo connection;

	@BeforeAll
	static void start() {
		server = MongoStandIn.start();
		connection = new ConnectionInfo(new ConnectionTarget("test", MongoStandIn.uri(server)));
		// _id and n run from 0 to 19 with k = n % 3, so k = 1 matches n = 1, 4, 7, 10, 13, 16, 19:
		// seven documents.
		for (int i = 0; i < 20; i++) {
			connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i).append("n", i).append("k", i % 3).append("x", "x" + i));
		}
	}

	@AfterAll
	static void stop() {
		connection.close();
		server.shutdownNow();
	}

	private static FindQuery query() {
		FindQuery q = FindQuery.forConnection(connection, "shop", "orders");
		q.findWithProjection(new Document("k", 1), new Document("n", 1).append("_id", 0));
		// Filter k = 1 sorted by n descending gives 19, 16, 13, 10, 7, 4, 1; skip 1 and limit 3
		// leave 16, 13, 10, and the projection keeps only n.
		return q.sortBy(new Document("n", -1)).withSkip(1).withLimit(3);
	}

	@Test
	void findAppliesFilterSortSkipLimitAndProjection() {
		FindQuery q = query();
		List<Document> docs = new ArrayList<>();
		while (q.hasNext()) {
			docs.add(q.nextDocument());
		}
		// Closed once the cursor has been drained by the loop above.
		q.closeCursor();
		assertEquals(List.of(new Document("n", 16), new Document("n", 13), new Document("n", 10)), docs);
	}

	@Test
	void countHonoursFilterSkipAndLimit() {
		// count honours skip and limit, giving 3; countDocuments on a filter-only query counts all
		// seven matches.
		assertEquals(3, query().count(5000));
		FindQuery all = FindQuery.forConnection(connection, "shop", "orders");
		all.findFilter(new Document("k", 1));
		assertEquals(7, all.countDocuments(5000));
	}

	@Test
	void explainParsesTheServersPlan() {
		QueryPlan plan = query().explain(Verbosity.EXECUTION_STATS);
		// The server's plan puts the projection at the root with the limit stage as its first
		// input.
		assertEquals("PROJECTION_DEFAULT", plan.getRoot().getName());
		assertEquals("shop.orders", plan.getRoot().getNamespace());
		assertFalse(plan.toText().isEmpty());
		assertEquals("LIMIT", plan.getRoot().getInputStages().get(0).getName());
	}
}
