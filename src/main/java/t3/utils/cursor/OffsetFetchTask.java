/*
 * Fetches up to limit documents in one run, with documentIndex as the starting number for document
 * names. Both offsets are recorded as the single given offset.
 */
package t3.utils.cursor;

import t3.utils.connman.ConnectionInfo;
import t3.utils.query.model.Namespace;

public class OffsetFetchTask extends AutoBatchFetchTask {

	public OffsetFetchTask(ConnectionInfo connectionInfo, Namespace cursor, int documentIndex, int limit, int offset, FetchListener listener) {
		super(connectionInfo, cursor, listener, limit);
		this.documentIndex = documentIndex;
		result.setStartOffset(offset);
		result.setEndOffset(offset);
	}

}
