/*
 * Static helpers that turn a stats Pair of a Document2 and an Integer latency in ms into checked
 * CollectionStats, and estimate bandwidth from latency.
 */
package t3.utils.cursor;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.CollectionStats;
import app.utils.document.Document2;

public final class FetchStatistics {

	private FetchStatistics() {
		super();
	}

	/**
	 * Latency is clamped to at least 1 ms, which gives 102400 KB/s, and the estimate falls as
	 * latency rises, with a floor of 100.
	 */
	public static int estimateBandwidth(long latencyMs) {
		long ms = Math.max(latencyMs, 1);
		long bandwidthKbps = Math.max(100, Math.round(Math.pow(10, -Math.log10(ms) / 1.1) * 1024 * 100));
		Logger.debug(String.format("given latency of %d ms, bandwidth estimate is %d KB/sec", ms, bandwidthKbps));
		return (int) bandwidthKbps;
	}

	/**
	 * Returns null on any missing or non-numeric field, a non-positive count, an average size
	 * outside the accepted range, or a negative latency. The second element of the Pair must be an
	 * Integer.
	 */
	public static CollectionStats getStatistics(Pair stats) {
		if (stats == null) {
			return null;
		}
		Document2 result = (Document2) stats.getFirst();
		if (result == null) {
			return null;
		}
		if (result.getChild("count") == null || (!(result.getChild("count").getValue() instanceof Number))) {
			return null;
		}
		long docCount = ((Number) result.getChild("count").getValue()).longValue();
		if (docCount <= 0) {
			return null;
		}
		if (result.getChild("avgObjSize") == null || (!(result.getChild("avgObjSize").getValue() instanceof Number))) {
			return null;
		}
		long averageDocumentSize = ((Number) result.getChild("avgObjSize").getValue()).longValue();
		if (averageDocumentSize <= 0 || averageDocumentSize > 16777216) {//16M = max doc size in MongoDB
			return null;
		}
		int latencyMs = (Integer) stats.getSecond();
		if (latencyMs < 0) {
			return null;
		}
		return new CollectionStats(docCount, (int) averageDocumentSize, latencyMs);
	}

}
