/*
 * Fetches one document and requires the query to have a limit of 1, otherwise it throws
 * IllegalArgumentException. The superclass constructor has already wired the cursor to the
 * connection before that check runs. The batch size is fixed at 1.
 */
package t3.utils.cursor;

import t3.utils.connman.ConnectionInfo;
import t3.utils.query.model.FindQuery;

public class SingleDocumentFetchTask extends DocumentFetchTask {

	public SingleDocumentFetchTask(ConnectionInfo connectionInfo, FindQuery cursor, FetchListener listener) {
		super(connectionInfo, cursor, listener);
		if (cursor.getLimit() != 1) {
			throw new IllegalArgumentException("expected limit(1)");
		}
		this.cursor.setBatchSize(computeBatchSize());
	}

	@Override
	protected int computeBatchSize() {
		return 1;//one document per round trip
	}

}
