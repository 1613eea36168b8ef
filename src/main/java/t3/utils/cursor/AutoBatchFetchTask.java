/*
 * Fetches one batch of documents per run, sized either by the caller or from collection
 * statistics. The same size is set on the cursor and used as the per-run limit. estimateBatchSize
 * grows a base page size into as many pages as it estimates can arrive within MAX_LATENCY_MS,
 * given the measured latency and the average document size.
 */
package t3.utils.cursor;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.CollectionStats;
import t3.utils.connman.ConnectionInfo;
import t3.utils.query.model.Namespace;

public class AutoBatchFetchTask extends DocumentFetchTask {

	private final static int MAX_LATENCY_MS = 500;

	private final static int DEFAULT_PAGE_SIZE = 100;

	private final int batchSize;

	public AutoBatchFetchTask(ConnectionInfo connectionInfo, Namespace cursor, FetchListener listener, int batchSize) {
		super(connectionInfo, cursor, listener);
		// During construction the batchSize field is still 0, so a non-positive argument makes
		// computeBatchSize estimate from DEFAULT_PAGE_SIZE.
		this.batchSize = batchSize <= 0 ? computeBatchSize() : batchSize;
		this.cursor.setBatchSize(this.batchSize);
	}

	@Override
	protected boolean isLimitReached() {
		// Stops a run once it has yielded a full batch.
		return documentsYielded >= batchSize;
	}

	@Override
	protected int computeBatchSize() {
		Pair stats = connection.getCommands().collectionStats(cursor.getDatabase(), cursor.getCollection(), 3000);
		return estimateBatchSize(cursor.getDatabase(), cursor.getCollection(), stats, batchSize > 0 ? batchSize : DEFAULT_PAGE_SIZE);
	}
	
	/**
	 * Returns the base size unchanged when stats are unusable or latency is at least 500 ms. For
	 * example, with 50 ms latency, 1000-byte documents and a base of 100: bytesPerPage is 100000
	 * and bandwidth is 2923 KB/s, so one page takes about 0.0334 s. Then floor(450 / 33.4) gives
	 * 13 pages, which is 1300 documents.
	 */
	public static int estimateBatchSize(String database,String collection, Pair stats,int batchSize){
		assert batchSize>0;
		int pageEstimate=batchSize;
		CollectionStats result = FetchStatistics.getStatistics(stats);
		if (result == null) {
			return pageEstimate;
		}
		long docCount = result.count;
		int averageDocumentSize = result.averageDocSize;
		int latencyMs = result.latencyMs;
		if (latencyMs >= MAX_LATENCY_MS) {
			return pageEstimate;
		}
		//estimated bytes received when fetching 1 page containing n documents.
		int bytesPerPage = pageEstimate * averageDocumentSize;
		int bandwidth = FetchStatistics.estimateBandwidth(latencyMs);
		Logger.debug(String.format("statistics for %s.%s: total document count = %d, average document size = %d, page size = %d, bytes per page = %d", database, collection, docCount, averageDocumentSize, pageEstimate, bytesPerPage));
		double fetchDuration = bytesPerPage / (bandwidth * 1024.0);
		int fetchLimit = (int) Math.max((long) Math.floor((MAX_LATENCY_MS - latencyMs) / (fetchDuration * 1000)), 1L);
		int nmax = 10000000;
		// Caps the total bytes of all pages at nmax. When the cap applies, at least one page is
		// still kept.
		if (fetchLimit * bytesPerPage > nmax) {
			fetchLimit = Math.max(nmax / bytesPerPage, 1);
		}
		Logger.debug(String.format("by our estimate, %d page(s) will yield %d document(s) = %d byte(s) and take %.03f second(s) to fetch", fetchLimit, fetchLimit * pageEstimate, fetchLimit * bytesPerPage, fetchDuration * fetchLimit));
		return fetchLimit * pageEstimate;
	}

}
