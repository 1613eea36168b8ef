/*
 * handleCommand checks the added commands in a fixed order (hello, explain, users, stored
 * functions, profiler, OIDC, views, collStats), and anything left goes to MemoryBackend through
 * the profiler, so only those plain commands can be recorded; all work is done on the in-memory
 * data of this process.
 */
package stubs.mongo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

/**
 * Stands for a MongoDB server. It is de.bwaldvogel's mongo-java-server with its in-memory
 * backend, which speaks the wire protocol and answers find, insert, update, delete, aggregate,
 * count, listDatabases, listCollections, indexes, buildInfo, hello and more. The commands the
 * jobs of this program send that it lacks are added here, each working on the in-memory data:
 * <ul>
 * <li>hello: the server's isMaster reply, with isWritablePrimary.</li>
 * <li>explain of a find: runs the find and reports a COLLSCAN plan with its real counts.</li>
 * <li>users and roles (UserCommands): usersInfo, createUser, updateUser, dropUser, grantRolesToUser,
 * revokeRolesFromUser, rolesInfo, createRole, dropRole.</li>
 * <li>insert, update and delete on system.js (StoredFunctions), the stored functions, with duplicate-key write errors.</li>
 * <li>profile (ProfilerStandIn): the level, slowms and filter per database; entries in system.profile.</li>
 * <li>connectionStatus (ProfilerStandIn): no user signed in, as on a server without access control.</li>
 * <li>create with viewOn, and find on a view (its pipeline on the source; a hint is refused): Views.</li>
 * <li>collStats: also says whether the collection is capped (TransferCommands).</li>
 * <li>change streams on a collection, when started with -Dmongo.standin.changeStreams=true.</li>
 * <li>saslStart/saslContinue with MONGODB-OIDC: checks the IdP stand-in's access token (OidcSasl).</li>
 * </ul>
 * main listens on 127.0.0.1:27017, or on the port given as the first argument.
 */
public class MongoStandIn extends MemoryBackend {

	private final UserCommands userCommands = new UserCommands();
	private final ProfilerStandIn profiler = new ProfilerStandIn();
	private final Views views = new Views();

	/**
	 * With -Dmongo.standin.changeStreams=true the stand-in keeps an oplog, so collections can be
	 * watched (change streams, which Collection History captures from); it then lists the local
	 * database too, as a replica set member does.
	 */
	public MongoStandIn() {
		this(Boolean.getBoolean("mongo.standin.changeStreams"));
	}

	public MongoStandIn(boolean changeStreams) {
		if (changeStreams) {
			enableOplog();
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = new MongoServer(new MongoStandIn());
		server.bind("127.0.0.1", port);
		System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
	}

	/**
	 * Starts a stand-in on a free port of 127.0.0.1; the caller shuts it down.
	 */
	public static MongoServer start() {
		MongoServer server = new MongoServer(new MongoStandIn());
		server.bind("127.0.0.1", 0);
		return server;
	}

	/**
	 * The URI a client connects to a started stand-in with.
	 */
	public static String uri(MongoServer server) {
		InetSocketAddress address = server.getLocalAddress();
		return "mongodb://127.0.0.1:" + address.getPort();
	}

	@Override
	public Document handleCommand(Channel channel, String database, String command, Document query) {
		if ("hello".equals(command)) {
			Document reply = super.handleCommand(channel, database, "isMaster", query);
			reply.put("isWritablePrimary", reply.get("ismaster"));
			return reply;
		}
		// A real MongoDB server picks an index scan when an index fits the query and counts the
		// keys it read. Here explain always reports a single COLLSCAN with totalKeysExamined 0,
		// whatever indexes exist. It runs the find three times, as given, on the filter alone and
		// on the whole collection, so a real server's counts and timings can differ.
		if ("explain".equals(command)) {
			return explain(channel, database, query);
		}
		if (UserCommands.handles(command)) {
			return userCommands.handle(database, command, query);
		}
		if (StoredFunctions.handles(command, query)) {
			return StoredFunctions.write(resolveDatabase(database), command, query);
		}
		if (ProfilerStandIn.handles(command)) {
			return profiler.handle(database, command, query);
		}
		if (OidcSasl.handles(command, query)) {
			return OidcSasl.handle(query);
		}
		if (views.handles(database, command, query)) {
			return views.handle(database, command, query, aggregate -> super.handleCommand(channel, database, "aggregate", aggregate));
		}
		if ("collStats".equals(command)) {
			return TransferCommands.collStats(super.handleCommand(channel, database, command, query));
		}
		return profiler.record(channel, database, command, query, () -> super.handleCommand(channel, database, command, query), () -> resolveDatabase(database));
	}

	/**
	 * explain {find, filter, sort, skip, limit, projection}: the find runs on the data, and the
	 * plan names the collection scan with the documents it returned and the ones it examined.
	 */
	private Document explain(Channel channel, String database, Document query) {
		Document find = (Document) query.get("explain");
		String collection = (String) find.get("find");
		String verbosity = (String) query.getOrDefault("verbosity", "allPlansExecution");
		long start = System.nanoTime();
		int returned = countAll(channel, database, find);
		long millis = (System.nanoTime() - start) / 1_000_000;
		Document filter = (Document) find.getOrDefault("filter", new Document());
		int matched = countAll(channel, database, new Document("find", collection).append("filter", filter));
		int examined = countAll(channel, database, new Document("find", collection));

		Document scan = new Document("stage", "COLLSCAN").append("filter", filter).append("direction", "forward");
		Document result = new Document("queryPlanner", new Document("plannerVersion", 1)
				.append("namespace", database + "." + collection)
				.append("parsedQuery", filter)
				.append("winningPlan", planOf(find, scan, -1, -1))
				.append("rejectedPlans", new ArrayList<>()));
		if (!"queryPlanner".equals(verbosity)) {
			Document scanStats = new Document(scan)
					.append("nReturned", matched).append("executionTimeMillisEstimate", millis)
					.append("works", examined + 1).append("advanced", matched)
					.append("needTime", examined + 1 - matched).append("needYield", 0)
					.append("isEOF", 1).append("docsExamined", examined);
			result.append("executionStats", new Document("executionSuccess", true)
					.append("nReturned", returned)
					.append("executionTimeMillis", millis)
					.append("totalKeysExamined", 0)
					.append("totalDocsExamined", examined)
					.append("executionStages", planOf(find, scanStats, matched, millis)));
		}
		result.append("ok", 1.0);
		return result;
	}

	/**
	 * Puts SORT, SKIP, LIMIT and PROJECTION stages over the scan, as the server does. With the
	 * number of matched documents (not -1) each stage also gets the documents it passed on.
	 */
	private static Document planOf(Document find, Document scan, int matched, long millis) {
		Document plan = scan;
		int passed = matched;
		if (find.get("sort") instanceof Document && !((Document) find.get("sort")).isEmpty()) {
			plan = stage("SORT", "sortPattern", find.get("sort"), plan, passed, millis);
		}
		if (find.get("skip") instanceof Number && ((Number) find.get("skip")).intValue() > 0) {
			passed = Math.max(0, passed - ((Number) find.get("skip")).intValue());
			plan = stage("SKIP", "skipAmount", find.get("skip"), plan, passed, millis);
		}
		if (find.get("limit") instanceof Number && ((Number) find.get("limit")).intValue() > 0) {
			passed = Math.min(passed, ((Number) find.get("limit")).intValue());
			plan = stage("LIMIT", "limitAmount", find.get("limit"), plan, passed, millis);
		}
		if (find.get("projection") instanceof Document && !((Document) find.get("projection")).isEmpty()) {
			plan = stage("PROJECTION_DEFAULT", "transformBy", find.get("projection"), plan, passed, millis);
		}
		return plan;
	}

	private static Document stage(String name, String key, Object value, Document input, int returned, long millis) {
		Document stage = new Document("stage", name).append(key, value);
		if (returned >= 0) {
			stage.append("nReturned", returned).append("executionTimeMillisEstimate", millis);
		}
		return stage.append("inputStage", input);
	}

	/**
	 * Runs the find with the server's own find command and counts the documents, following the
	 * cursor through getMore.
	 */
	private int countAll(Channel channel, String database, Document find) {
		Document command = new Document();
		for (String key : List.of("find", "filter", "sort", "skip", "limit", "projection")) {
			if (find.containsKey(key)) {
				command.append(key, find.get(key));
			}
		}
		Document reply = super.handleCommand(channel, database, "find", command);
		Document cursor = (Document) reply.get("cursor");
		int count = ((List<?>) cursor.get("firstBatch")).size();
		long id = ((Number) cursor.get("id")).longValue();
		while (id != 0) {
			Document more = super.handleCommand(channel, database, "getMore",
					new Document("getMore", id).append("collection", find.get("find")));
			Document next = (Document) more.get("cursor");
			count += ((List<?>) next.get("nextBatch")).size();
			id = ((Number) next.get("id")).longValue();
		}
		return count;
	}
}
