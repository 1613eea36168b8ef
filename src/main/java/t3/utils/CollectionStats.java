/*
 * An immutable value holder whose three fields are fixed at construction and read directly.
 */
package t3.utils;

/**
 * What a batch size is estimated from: the documents in a collection, their average size in
 * bytes, and the latency of the server in milliseconds.
 */
public class CollectionStats {

	/**
	 * A long, so counts above Integer.MAX_VALUE fit.
	 */
	public final long count;
	public final int averageDocSize;
	public final int latencyMs;

	public CollectionStats(long count, int averageDocSize, int latencyMs) {
		this.count = count;
		this.averageDocSize = averageDocSize;
		this.latencyMs = latencyMs;
	}
}
