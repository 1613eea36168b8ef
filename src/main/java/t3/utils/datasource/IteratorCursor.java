/*
 * A cursor over an in-memory iterator from a list source: hasNext and next delegate to the
 * iterator, casting each element to Document2, and next counts the records handed out so that
 * getPosition reports that count.
 */
package t3.utils.datasource;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import app.utils.document.Document2;

class IteratorCursor implements DocumentCursor {

	final ListSource owner;
	final Iterator iterator;
	private final AtomicLong position;

	IteratorCursor(ListSource minimalExportSource, Iterator iterator) {
		this.owner=minimalExportSource;
		this.iterator=iterator;
		this.position = new AtomicLong(0L);
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public Document2 next() {
		Document2 r = (Document2) iterator.next();
		position.incrementAndGet();
		return r;
	}

	@Override
	public long getPosition() {
		return this.position.get();
	}

}
