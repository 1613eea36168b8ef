/*
 * Serves the comparison run in two phases: scan builds an ordered key-to-hash map for each side,
 * and later buildPair refetches one key's documents and compare diffs them recursively. A key is
 * either the raw _id or a Document that maps each match field's dotted name to its value, and that
 * same Document serves as the query filter in buildPair. All reads and diff rules come from the
 * one ComparisonConfig given at construction.
 */
package app.compare;

import com.google.common.hash.Hashing;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bson.Document;

import app.compare.result.entry.DocumentEntry;
import app.compare.result.pair.DocumentDifference;
import app.compare.result.pair.DocumentPair;
import app.utils.bson.diff.DocumentComparator;
import t3.utils.connman.ConnectionInfo;

/**
 * Reads the documents of both sides of a comparison through the driver, with the configured batch
 * size, keys them by _id or by the match fields, and diffs a pair path by path.
 */
public class DocumentMatcher {

	private final ComparisonConfig config;

	public DocumentMatcher(ComparisonConfig config) {
		this.config = config;
	}

	private MongoCollection<Document> collection(ConnectionInfo conn, CollectionConfig side) {
		return conn.getDatabase(side.getDatabase()).getCollection(side.getCollection());
	}

	/**
	 * The match key of every document of one side with the hash of its content, in the server's
	 * order; stops early when {@code cancelled} says so.
	 */
	public Map<Object, byte[]> scan(ConnectionInfo conn, CollectionConfig side, BooleanSupplier cancelled) {
		Map<Object, byte[]> keys = new LinkedHashMap<>();
		try (MongoCursor<Document> cursor = collection(conn, side).find().batchSize(config.getBatchSize()).iterator()) {
			// The cancel check runs before each document, so a cancelled scan returns the keys
			// read so far.
			while (cursor.hasNext() && !cancelled.getAsBoolean()) {
				Document doc = cursor.next();
				// On a duplicate key, which can occur when matching on fields, the first
				// document's hash is kept.
				keys.putIfAbsent(keyOf(doc), hash(doc));
			}
		}
		return keys;
	}

	/**
	 * The _id, or a document of the match fields' paths and values.
	 */
	public Object keyOf(Document doc) {
		if (config.isMatchOnId()) {
			return doc.get("_id");
		}
		Document key = new Document();
		for (FieldRule rule : (Iterable<FieldRule>) config.getEffectiveMatchFields()) {
			Object value = doc;
			// Walks the dotted path; a missing segment, or a value that is not a Document such as
			// an array, gives null. Example: a.b on {a: {b: 5}} gives the key {"a.b": 5}.
			for (String segment : rule.fieldName.split("\\.")) {
				value = value instanceof Document ? ((Document) value).get(segment) : null;
			}
			key.put(rule.fieldName, value);
		}
		return key;
	}

	static byte[] hash(Document doc) {
		// MD5 of the JSON text, so documents with the same values in a different field order hash
		// differently.
		return Hashing.md5().hashString(doc.toJson(), StandardCharsets.UTF_8).asBytes();
	}

	/**
	 * Fetches the entry's documents from both sides as they are now. A pair of which a side is gone
	 * has no key, so it no longer agrees with its entry.
	 */
	public DocumentPair buildPair(DocumentEntry entry, ConnectionInfo src, ConnectionInfo tgt) {
		// The dotted names in a field key act as query paths into embedded documents.
		Document filter = config.isMatchOnId() ? new Document("_id", entry.getIdValue()) : new Document((Map<String, Object>) entry.getIdValue());
		Document source = collection(src, config.getSourceConfig()).find(filter).batchSize(config.getBatchSize()).first();
		Document target = collection(tgt, config.getTargetConfig()).find(filter).batchSize(config.getBatchSize()).first();
		if (source == null || target == null) {
			return new DocumentPair(null, null, source, target);
		}
		// The key and hash are recomputed from the source as it is now, so a caller can compare
		// both with the entry.
		return new DocumentPair(keyOf(source), hash(source), source, target);
	}

	/**
	 * The paths whose values differ, leaving out the ignored fields and, in the specific-fields
	 * mode, every field that no comparison field names.
	 */
	public DocumentDifference compare(DocumentPair pair, DocumentEntry entry, FieldRuleList ignored) {
		List<String> paths = new ArrayList<>();
		// IGNORED_FIELDS compares every field as well; its exclusions come only through the
		// ignored list, which the run leaves empty in the other modes.
		boolean all = config.getCompareMode() != FieldMode.SPECIFIC_FIELDS;
		diff("", pair.getSource(), pair.getTarget(), all, ignored, paths);
		return new DocumentDifference(entry.getIdValue(), paths);
	}

	private void diff(String path, Object a, Object b, boolean selected, FieldRuleList ignored, List<String> out) {
		if (a instanceof Map && b instanceof Map) {
			Map ma = (Map) a;
			Map mb = (Map) b;
			Set<String> keys = new LinkedHashSet<>(ma.keySet());
			keys.addAll(mb.keySet());
			for (String key : keys) {
				String child = path.isEmpty() ? key : path + "." + key;
				// A matched path is skipped together with its whole subtree; only map keys are
				// tested, so an array index path such as tags.0 is not.
				if (ignored.matchesPath(child)) {
					continue;
				}
				// Selection is inherited: once a path is selected, all of its descendants are too.
				boolean childSelected = selected || config.getComparisonFields().matchesPath(child);
				if (ma.containsKey(key) && mb.containsKey(key)) {
					diff(child, ma.get(key), mb.get(key), childSelected, ignored, out);
				} else if (childSelected && (!config.isTreatNullAsMissing() || (ma.containsKey(key) ? ma.get(key) : mb.get(key)) != null)) {
					out.add(child);
				}
			}
		} else if (a instanceof List && b instanceof List && ((List) a).size() == ((List) b).size()) {
			List la = (List) a;
			for (int i = 0; i < la.size(); i++) {
				diff(path + "." + i, la.get(i), ((List) b).get(i), selected || config.getComparisonFields().matchesPath(path + "." + i), ignored, out);
			}
		} else if (selected && !DocumentComparator.valuesEqual(a, b, config)) {
			out.add(path);
		}
	}
}
