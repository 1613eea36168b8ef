/*
 * An auto-sized batch fetch that records the caller's start and end offsets in its ProfileResult.
 */
package t3.utils.cursor;

import t3.utils.connman.ConnectionInfo;
import t3.utils.query.model.Namespace;

public class RangedFetchTask extends AutoBatchFetchTask {

	public RangedFetchTask(ConnectionInfo connectionInfo, Namespace cursor, int startOffset, int endOffset, int batchSize, FetchListener listener) {
		super(connectionInfo, cursor, listener, batchSize);
		result.setStartOffset(startOffset);
		result.setEndOffset(endOffset);
	}

}
