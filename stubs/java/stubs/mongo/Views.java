package stubs.mongo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.ErrorCode;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * Read-only views for the MongoDB stand-in: create {create, viewOn, pipeline} records a view, and
 * a find on it runs the view's pipeline on its source collection, then the find's filter, sort,
 * skip, limit and projection, as the server does. A find with a hint on a view is refused with
 * BadValue (code 2), as the server refuses hints on views.
 */
final class Views {
	private final Map<String, Document> views = new ConcurrentHashMap<>();

	boolean handles(String database, String command, Document query) {
		return "create".equals(command) && query.containsKey("viewOn")
			|| "find".equals(command) && views.containsKey(database + "." + query.get("find"));
	}

	/**
	 * @param aggregate runs an aggregate command on the database
	 */
	Document handle(String database, String command, Document query, Function<Document, Document> aggregate) {
		String key = database + "." + query.get(command);
		if ("create".equals(command)) {
			views.put(key, query);
			return new Document("ok", 1.0);
		}
		if (query.containsKey("hint")) {
			throw new MongoServerError(ErrorCode.BadValue, "hint provided does not correspond to an existing index");
		}
		Document view = views.get(key);
		List<Object> pipeline = new ArrayList<>((List<?>) view.getOrDefault("pipeline", List.of()));
		pipeline.add(new Document("$match", query.getOrDefault("filter", new Document())));
		for (String[] stage : new String[][] { { "sort", "$sort" }, { "skip", "$skip" }, { "limit", "$limit" }, { "projection", "$project" } }) {
			if (query.containsKey(stage[0])) {
				pipeline.add(new Document(stage[1], query.get(stage[0])));
			}
		}
		Document reply = aggregate.apply(new Document("aggregate", view.get("viewOn")).append("pipeline", pipeline).append("cursor", new Document()));
		((Document) reply.get("cursor")).put("ns", key);
		return reply;
	}
}
