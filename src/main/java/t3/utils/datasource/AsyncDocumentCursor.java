/*
 * Turns a blocking, push-style record export into a pull cursor. On the first hasNext or next
 * call, a worker thread runs the owner's exporter. Its sink puts each record into a queue of at
 * most ten items, and the worker then queues an end marker whether or not the export failed.
 * hasNext takes one item from the queue and next hands it over. Any worker exception is kept in a
 * volatile field and rethrown on the reading thread as ExportException.
 */
package t3.utils.datasource;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import app.utils.document.Document2;
import t3.utils.NamedThread;
import t3.utils.doctransfer.ExportException;
import t3.utils.export.consumer.CursorConsumer;

class AsyncDocumentCursor implements DocumentCursor {

	final BlockingQueue queue;
	private CursorItem current;
	private boolean started;
	private volatile Exception error;
	private AtomicLong position;
	private final CursorConsumer sink;
	final CsvSource owner;

	AsyncDocumentCursor(CsvSource owner) {
		this.owner=owner;
		queue = new ArrayBlockingQueue(10); // producer will wait when reached
		current=null;
		started=false;
		error=null;
		this.position = new AtomicLong(0L);
		this.sink = new CursorSink(this);
	}

	private void startProducer() {
		started=true;
		owner.worker = new NamedThread( ()->{
				try {
					// processAllRecords blocks, so it runs on this thread and feeds the queue through the sink
					owner.exporter.init();
					owner.exporter.processAllRecords( sink );
				}catch(Exception ex) {
					error=ex;
				}
				try {
					queue.put( CursorItem.endMarker() );
				}catch(InterruptedException e) {
					error=e;
				}
			},CsvSource.class.getSimpleName()+" - call DocumentReaderFromCsv.processAllRecords");

		owner.worker.start();
	}

	@Override
	public boolean hasNext() {
		if(!started) {
			startProducer();
		}
		if(current==null) {
			try {
				current = (CursorItem) queue.take();
			}catch(InterruptedException e) {
				error=e;
			}
		}
		if(error!=null) {
			throw new ExportException(error);
		}
		// The owner's batchSize drops by one on each next call, so iteration stops when it reaches
		// zero, even while records are still queued.
		return !current.done && owner.batchSize!=0;
	}

	@Override
	public Document2 next() {
		if(!started) {
			startProducer();
		}
		Document2 r = current.record;
		current = null;
		if(error!=null) {
			throw new ExportException(error);
		}
		position.incrementAndGet();
		owner.batchSize--;
		return r;
	}

	@Override
	public long getPosition() {
		return owner.exporter.getPosition();
	}
}
