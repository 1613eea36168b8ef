/*
 * Runs a comparison in fixed steps: two key scans, a split of the keys into both-sides,
 * source-only and target-only sets, then a batched fetch and diff of the shared keys through a
 * DocPairRetriever, with the counts written to the summary after every batch. The cancelled flag
 * and the retriever are volatile because cancel runs on another thread than run. The scans poll
 * the flag, and the retriever, which is created only after the scans, is also interrupted.
 */
package app.compare;

import com.mongodb.MongoException;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import app.compare.result.entry.DocumentEntry;
import app.compare.result.pair.DocumentDifference;
import t3.utils.connman.ConnectionInfo;

/**
 * One run of a comparison: scans the keys of both sides, then fetches and diffs the documents
 * found on both in batches of the configured size, and counts the outcome in a summary. It can
 * be cancelled from another thread; the summary then is not complete.
 */
public class CollectionComparison {

	private final ComparisonConfig config;
	private final ConnectionInfo source;
	private final ConnectionInfo target;
	private volatile boolean cancelled;
	private volatile DocPairRetriever retriever;

	public CollectionComparison(ComparisonConfig config, ConnectionInfo source, ConnectionInfo target) {
		this.config = config;
		this.source = source;
		this.target = target;
	}

	public void cancel() {
		cancelled = true;
		// Reads the field once so the check and the call see the same retriever; until the scans
		// end it is null, and only the flag stops the run.
		DocPairRetriever r = retriever;
		if (r != null) {
			r.interrupt();
		}
	}

	/**
	 * @param progress told (processed, total) after each batch
	 */
	public ComparisonSummary run(BiConsumer<Long, Long> progress) {
		ComparisonSummary summary = new ComparisonSummary(config);
		summary.setStartTime(Instant.now());
		List<String> errors = new ArrayList<>();
		summary.setErrors(errors);
		List<DocumentDifference> results = new ArrayList<>();
		summary.setResults(results);
		Set<Object> different = new LinkedHashSet<>();
		try {
			DocumentMatcher matcher = new DocumentMatcher(config);
			Map<Object, byte[]> sourceKeys = matcher.scan(source, config.getSourceConfig(), () -> cancelled);
			Map<Object, byte[]> targetKeys = matcher.scan(target, config.getTargetConfig(), () -> cancelled);
			List<DocumentEntry> entries = new ArrayList<>();
			Set<Object> missing = new LinkedHashSet<>();
			// Entries keep the source scan's order and carry the source hash; keys found on the
			// source only become missing.
			for (Map.Entry<Object, byte[]> e : sourceKeys.entrySet()) {
				if (targetKeys.containsKey(e.getKey())) {
					entries.add(new DocumentEntry(e.getKey(), e.getValue()));
				} else {
					missing.add(e.getKey());
				}
			}
			Set<Object> targetOnly = new LinkedHashSet<>(targetKeys.keySet());
			targetOnly.removeAll(sourceKeys.keySet());
			summary.setSourceKeys(new ArrayList<>(sourceKeys.keySet()));
			summary.setMissingKeys(missing);
			summary.setMissingCount(missing.size());
			summary.setTargetOnlyKeys(targetOnly);
			summary.setTargetOnlyCount(targetOnly.size());
			summary.setTotalCount(entries.size());

			FieldRuleList ignored = config.getCompareMode() == FieldMode.IGNORED_FIELDS ? config.getIgnoredFields() : new FieldRuleList();
			retriever = new DocPairRetriever(entries, source, target, ignored, config);
			// A batch size of zero or less would leave offset unchanged and loop forever, so the
			// size is at least 1.
			int batch = Math.max(1, config.getBatchSize());
			long processed = 0;
			long matched = 0;
			// Example: 2500 entries with batch 1000 request offsets 0, 1000 and 2000; the cancel
			// check is made before each request.
			for (int offset = 0; offset < entries.size() && !cancelled; offset += batch) {
				List pairs = retriever.retrievePairs(offset, batch);
				for (int i = 0; i < pairs.size(); i++) {
					DocumentDifference d = (DocumentDifference) pairs.get(i);
					// A null result at index i is reported against entries.get(offset + i), so
					// results must come back in request order.
					if (d == null) {
						errors.add("Document " + entries.get(offset + i).getIdValue() + " changed since the scan");
					} else if (d.isEqual()) {
						matched++;
					} else {
						// Counted through the set, so a key reported twice counts as one
						// difference.
						different.add(d.getIdValue());
						results.add(d);
					}
				}
				processed += pairs.size();
				summary.setProcessedCount(processed);
				summary.setMatchedCount(matched);
				summary.setDifferentCount(different.size());
				progress.accept(processed, (long) entries.size());
			}
			// Only a run that was not cancelled and got a result for every entry counts as
			// complete.
			summary.setComplete(!cancelled && processed == entries.size());
		} catch (MongoException e) {
			// A driver failure ends the run; the counts set so far stay in the summary and the
			// message joins the errors.
			errors.add(e.getMessage());
		}
		summary.setDifferentKeys(different);
		summary.setEndTime(Instant.now());
		return summary;
	}
}
