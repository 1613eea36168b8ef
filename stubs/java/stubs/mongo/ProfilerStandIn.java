package stubs.mongo;

import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import de.bwaldvogel.mongo.exception.MongoServerException;
import io.netty.channel.Channel;

/**
 * Stands for the database profiler of a MongoDB server, part of the MongoDB stand-in. The profile
 * command reads (-1) or sets (0, 1, 2) a database's level with slowms and filter; while a level is
 * on, each operation on that database is written to its system.profile collection: level 2 every
 * operation, level 1 the ones that match the filter, or without a filter the ones slower than
 * slowms. connectionStatus
 * tells that no user is signed in, as a server without access control does.
 */
class ProfilerStandIn {

	/** Commands that are written to system.profile, with the profiler's op name. */
	private static final Map<String, String> OPS = Map.of("find", "query", "insert", "insert", "update", "update",
			"delete", "remove", "getMore", "getmore", "aggregate", "command", "count", "command", "distinct", "command",
			"findAndModify", "command");
	private static final Set<String> NOT_IN_COMMAND = Set.of("$db", "lsid", "$clusterTime", "$readPreference", "txnNumber");

	private final Map<String, Document> settings = new ConcurrentHashMap<>();

	static boolean handles(String command) {
		return "profile".equals(command) || "connectionStatus".equals(command);
	}

	Document handle(String database, String command, Document query) {
		if ("profile".equals(command)) {
			return profile(database, query);
		}
		Document auth = new Document("authenticatedUsers", List.of()).append("authenticatedUserRoles", List.of());
		if (Boolean.TRUE.equals(query.get("showPrivileges"))) {
			auth.append("authenticatedUserPrivileges", List.of());
		}
		return new Document("authInfo", auth).append("ok", 1.0);
	}

	/** One database's level, slowms, sampleRate and filter. */
	private Document settingsOf(String database) {
		return settings.computeIfAbsent(database, db -> new Document("was", 0).append("slowms", 100).append("sampleRate", 1.0));
	}

	/**
	 * profile: -1 reads, 0/1/2 set the level; slowms and filter are taken when given (filter
	 * "unset" or null drops it). The reply holds the settings from before the call.
	 */
	Document profile(String database, Document query) {
		int level = ((Number) query.get("profile")).intValue();
		if (level < -1 || level > 2) {
			throw new MongoServerException("Bad profiling value: " + level);
		}
		Document current = settingsOf(database);
		Document reply = new Document(current).append("ok", 1.0);
		if (level >= 0) {
			Document next = new Document(current).append("was", level);
			if (query.get("slowms") instanceof Number) {
				next.put("slowms", ((Number) query.get("slowms")).intValue());
			}
			if (query.get("filter") instanceof Document) {
				next.put("filter", query.get("filter"));
			} else if (query.containsKey("filter")) {
				next.remove("filter");
			}
			settings.put(database, next);
		}
		return reply;
	}

	/**
	 * Runs the command and, when the database's level asks for it, writes its profile entry into
	 * the database's system.profile (which the backend's insert refuses as a system namespace).
	 */
	Document record(Channel channel, String database, String command, Document query, Supplier<Document> run, Supplier<MongoDatabase> db) {
		Document current = settingsOf(database);
		int level = ((Number) current.get("was")).intValue();
		Object collection = query.get(command);
		if (level == 0 || !OPS.containsKey(command) || "system.profile".equals(collection)) {
			return run.get();
		}
		long start = System.nanoTime();
		Document reply = run.get();
		long millis = (System.nanoTime() - start) / 1_000_000;

		Document entry = new Document("_id", new ObjectId()).append("op", OPS.get(command))
				.append("ns", database + "." + ("getMore".equals(command) ? query.get("collection") : collection));
		Document commandDoc = new Document();
		query.forEach((key, value) -> {
			if (!NOT_IN_COMMAND.contains(key)) {
				commandDoc.put(key, value);
			}
		});
		entry.append("command", commandDoc);
		Object cursor = reply.get("cursor");
		if (cursor instanceof Document) {
			Object batch = ((Document) cursor).getOrDefault("firstBatch", ((Document) cursor).get("nextBatch"));
			entry.append("nreturned", batch instanceof List ? ((List<?>) batch).size() : 0);
			entry.append("cursorid", ((Document) cursor).get("id"));
			entry.append("planSummary", "COLLSCAN");
			MongoCollection<?> scanned = db.get().resolveCollection(String.valueOf(collection), false);
			if ("find".equals(command) && scanned != null) {
				entry.append("docsExamined", scanned.count());
			}
		} else if (reply.get("n") instanceof Number) {
			entry.append("insert".equals(command) ? "ninserted" : "delete".equals(command) ? "ndeleted" : "nMatched", reply.get("n"));
		}
		entry.append("keysExamined", 0)
				.append("responseLength", reply.toString().length())
				.append("millis", (int) millis)
				.append("ts", Instant.now())
				.append("client", clientOf(channel))
				.append("appName", "")
				.append("user", "");
		Object filter = current.get("filter");
		boolean wanted = level == 2
				|| (filter instanceof Document ? new DefaultQueryMatcher().matches(entry, (Document) filter)
						: millis >= ((Number) current.get("slowms")).intValue());
		if (wanted) {
			MongoCollection<?> profile = db.get().resolveCollection("system.profile", false);
			(profile != null ? profile : db.get().createCollectionOrThrowIfExists("system.profile")).addDocument(entry);
		}
		return reply;
	}

	private static String clientOf(Channel channel) {
		if (channel != null && channel.remoteAddress() instanceof InetSocketAddress) {
			return ((InetSocketAddress) channel.remoteAddress()).getAddress().getHostAddress();
		}
		return "";
	}
}
