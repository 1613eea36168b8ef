/*
 * Runs the cursor fetch tasks synchronously on ten documents with _id 1 to 10, sorted by _id, and
 * checks what each one reports to a FetchListener. One server and one connection serve the whole
 * class. Each test passes its own Results, which collects the completed pages and the last error
 * and lists the names of the fetched documents in order.
 */
package t3.utils.cursor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.utils.ProfileResult;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;
import t3.utils.query.model.FindQuery;

class FetchTaskTest {

	static MongoServer server;
	static ConnectionInfo connection;

	@BeforeAll
	static void start() {
		server = MongoStandIn.start();
		connection = new ConnectionInfo(new ConnectionTarget("test", MongoStandIn.uri(server)));
		// Each document carries a 100-character pad, so the collection has a size to report in its
		// stats.
		for (int i = 1; i <= 10; i++) {
			connection.getDatabase("app").getCollection("events").insertOne(new Document("_id", i).append("pad", "p".repeat(100)));
		}
	}

	@AfterAll
	static void stop() {
		connection.close();
		server.shutdownNow();
	}

	/** Collects what a task reports. */
	static class Results implements FetchListener {
		final List<ProfileResult> completed = new ArrayList<>();
		Throwable error;

		@Override
		public void onComplete(ProfileResult result) {
			completed.add(result);
		}

		@Override
		public void onCancelled(ProfileResult result) {
		}

		@Override
		public void onError(ProfileResult result, Throwable ex) {
			error = ex;
		}

		/**
		 * Flattens the items of every completed result in order. A result reported twice adds its
		 * items twice, and the ranged test relies on that.
		 */
		List<String> names() {
			List<String> names = new ArrayList<>();
			for (ProfileResult r : completed) {
				for (Object d : r.getResults().getItems()) {
					names.add(((Document2) d).getName());
				}
			}
			return names;
		}
	}

	static FindQuery events() {
		FindQuery q = FindQuery.forNamespace("app", "events");
		return q.sortBy(new Document("_id", 1));
	}

	@Test
	void offsetTaskNamesDocumentsFromTheIndexAndLeavesTheCursorOpen() {
		Results results = new Results();
		FindQuery q = events();
		// The names start at (6) while the documents start at _id 1, so the numbering comes from
		// the offset 5 and not from skipped documents.
		new OffsetFetchTask(connection, q, 5, 4, 5, results).run();
		assertNull(results.error);
		assertEquals(List.of("(6) {_id : 1}", "(7) {_id : 2}", "(8) {_id : 3}", "(9) {_id : 4}"), results.names());
		ProfileResult page = results.completed.get(0);
		// A page that is not finished leaves the cursor open for more.
		assertFalse(page.isFinished());
		assertEquals(5, page.getStartOffset());
		assertEquals(5, page.getEndOffset());
	}

	@Test
	void rangedTaskPagesUntilTheCursorIsExhausted() {
		Results results = new Results();
		FindQuery q = events();
		// The first run fetches six of the ten documents into a single ProfileResult.
		RangedFetchTask task = new RangedFetchTask(connection, q, 0, 6, 6, results);
		task.run();
		ProfileResult page = results.completed.get(0);
		assertEquals(6, page.getResults().size());
		assertFalse(page.isFinished());
		// the next run goes on from the open cursor, adding to the same result
		task.run();
		assertEquals(10, page.getResults().size());
		assertTrue(page.isFinished());
		// Index 19 is the last of the twenty names, because the second report lists all ten
		// documents again.
		assertEquals("(10) {_id : 10}", results.names().get(19));
	}

	@Test
	void autoBatchWithoutSizeEstimatesOneFromCollectionStats() {
		Results results = new Results();
		// A batch size of 0 leaves the size to an estimate; all ten documents must still arrive.
		new AutoBatchFetchTask(connection, events(), results, 0).run();
		assertNull(results.error);
		assertEquals(10, results.names().size());
	}

	@Test
	void singleDocumentTaskNeedsLimitOne() {
		Results results = new Results();
		FindQuery one = FindQuery.forNamespace("app", "events").findFilter(new Document("_id", 7)).withLimit(1);
		new SingleDocumentFetchTask(connection, one, results).run();
		assertEquals(List.of("(1) {_id : 7}"), results.names());
		// A query without withLimit(1) is refused in the constructor, before anything runs.
		assertThrows(IllegalArgumentException.class, () -> new SingleDocumentFetchTask(connection, events(), results));
	}
}
