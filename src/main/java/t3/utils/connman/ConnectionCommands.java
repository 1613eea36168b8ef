/*
 * Wraps a ConnectionInfo to run server commands shared by several areas.
 * ConnectionInfo.getCommands hands out a new instance on each call.
 */
package t3.utils.connman;

import com.mongodb.MongoCommandException;

import java.util.concurrent.TimeUnit;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.conversion.DocumentConverter;

/**
 * Server commands that several areas run on a connection.
 */
public class ConnectionCommands {

	private final ConnectionInfo connection;

	ConnectionCommands(ConnectionInfo connection) {
		this.connection = connection;
	}

	/**
	 * collStats of a collection and the milliseconds the command took, as the server's latency.
	 * A server that refuses the command gives a null document.
	 */
	public Pair<Document2, Integer> collectionStats(String database, String collection, int timeoutMs) {
		// The timing covers client lookup, the round trip and the conversion. A first call that
		// has to create the client therefore reports a larger latency.
		long start = System.nanoTime();
		Document2 stats;
		try {
			// maxTimeMS asks the server to abort after timeoutMs. That abort, or a refusal, raises
			// MongoCommandException and is still timed. Other driver errors propagate to the
			// caller.
			Document reply = connection.getDatabase(database)
					.runCommand(new Document("collStats", collection).append("maxTimeMS", timeoutMs));
			stats = DocumentConverter.fromDocument(reply);
		} catch (MongoCommandException e) {
			stats = null;
		}
		// Nanoseconds truncate to whole milliseconds, so 1,900,000 ns gives 1.
		int latencyMs = (int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
		return new Pair<>(stats, latencyMs);
	}
}
