/*
 * An export source wrapping an already open MongoDB cursor: createCursor returns an adapter
 * reading that same cursor, the total size is reported as -2 (unknown), and close closes the
 * driver cursor, rethrowing failures as ExportException.
 */
package t3.utils.datasource;

import com.mongodb.client.MongoCursor;

import org.pmw.tinylog.Logger;

import t3.utils.doctransfer.ExportException;

public final class MongoExportSource implements ExportSource {

	final MongoCursor cursor;

	public MongoExportSource(MongoCursor c) {
		this.cursor=c;
	}

	@Override
	public DocumentCursor createCursor() {
		return new MongoCursorAdapter(this);
	}

	@Override
	public long getTotalSize() {
		return -2L; // we don't know the size
	}

	@Override
	public void close() {
		try {
			Logger.debug("Closing export cursor");
			cursor.close();
		}catch(Exception e) {
			throw new ExportException("Couldn't properly close export cursor",e);
		}
	}

	@Override
	public String getDisplayString() {
		return "Cursor";
	}
}
