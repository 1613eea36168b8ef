/*
 * A cursor over a MongoDB cursor held by an export source: hasNext and next delegate to it, each
 * BSON document is converted to Document2, and next counts returned records so that getPosition
 * reports how many were read.
 */
package t3.utils.datasource;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.conversion.DocumentConverter;

class MongoCursorAdapter implements DocumentCursor {

	final MongoExportSource source;
	private final AtomicLong position;

	MongoCursorAdapter(MongoExportSource source) {
		this.source=source;
		this.position = new AtomicLong(0L);
	}

	@Override
	public boolean hasNext() {
		return source.cursor.hasNext();
	}

	@Override
	public Document2 next() {
		Document d = (Document) source.cursor.next();
		Document2 r = DocumentConverter.fromDocument(d);
		position.incrementAndGet();
		return r;
	}

	@Override
	public long getPosition() {
		return this.position.get();
	}

}
