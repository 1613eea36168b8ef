/*
 * A cursor over an SQL source's own cursor: hasNext and nextDocument are delegated to it, and next
 * counts returned documents for getPosition.
 */
package t3.utils.datasource;

import java.util.concurrent.atomic.AtomicLong;

import app.utils.document.Document2;

class WrappedCursor implements DocumentCursor {

	final SqlSource source;
	private final AtomicLong position;

	WrappedCursor(SqlSource source) {
		this.source=source;
		this.position = new AtomicLong(0L);
	}

	@Override
	public boolean hasNext() {
		return source.cursor.hasNext();
	}

	@Override
	public Document2 next() {
		Document2 next = source.cursor.nextDocument();
		position.incrementAndGet();
		return next;
	}

	@Override
	public long getPosition() {
		return position.get();
	}

}
