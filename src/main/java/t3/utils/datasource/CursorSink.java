/*
 * Connects the exporter's consumer interface to the async cursor's queue: each accepted record is
 * wrapped and put, blocking the exporting thread while the queue is full.
 */
package t3.utils.datasource;

import app.utils.document.Document2;
import t3.utils.export.consumer.CursorConsumer;

class CursorSink implements CursorConsumer {

	final AsyncDocumentCursor owner;

	CursorSink(AsyncDocumentCursor owner) {
		this.owner = owner;
	}

	@Override
	public void accept(Document2 t) throws InterruptedException {
		owner.queue.put( CursorItem.ofRecord(t) );
	}

}
