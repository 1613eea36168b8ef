/*
 * A base task that pulls documents from a cursor on whatever thread runs it. Each document is
 * converted to Document2, named, and added to a shared ProfileResult. The outcome is reported
 * through exactly one of the FetchListener's onComplete, onCancelled or onError, except that a
 * CursorException or OutOfMemoryError reports onError and then onComplete. Another thread can call
 * stop, which the loop checks before each document. Subclasses set the batch size and may cap each
 * run with isLimitReached.
 */
package t3.utils.cursor;

import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;

import java.time.Duration;
import java.time.Instant;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.docsview.CursorTask;
import app.utils.document.Document2;
import t3.utils.ProfileResult;
import t3.utils.query.model.Namespace;
import t3.utils.connman.ConnectionInfo;
import t3.utils.conversion.DocumentConverter;
import t3.utils.format.IdFormatter;

public abstract class DocumentFetchTask implements CursorTask {

	protected final ConnectionInfo connection;
	protected final Namespace cursor;
	/**
	 * Used only to number document names. Subclasses may start it at a later index so that
	 * numbering continues across runs.
	 */
	protected int documentIndex = 0;

    private final FetchListener listener;
	/**
	 * run sets this to -2 before the loop. This class assigns it no other value.
	 */
	protected volatile long cursorId = 0;
	/**
	 * Volatile so that getDocumentsYielded can be read from other threads while run is counting.
	 */
	protected volatile long documentsYielded = 0;
	protected final ProfileResult result;
	protected volatile boolean started = false;
	protected volatile boolean stopped = false;

	private final IdFormatter idFormatter = new IdFormatter();

	/**
	 * A null cursor skips the cursor wiring here, but run and describeCursor dereference the
	 * cursor.
	 */
	DocumentFetchTask(ConnectionInfo connection, Namespace cursor, FetchListener listener) {
		if (cursor != null && connection != null) {
			cursor.setConnection(connection);
		}
		this.connection = connection;
		this.cursor = cursor;
		this.listener = listener;
		this.result = new ProfileResult(cursor);
		if (this.cursor != null) {
			this.cursor.setCursorOwner(this.connection);
		}
	}

	private String describeCursor() {
		return cursor.getDatabase() + "." + cursor.getCollection() + "@" + connection.getDescription();
	}

	@Override
	public void run() {
		boolean cancelled = false;
		started = true;
		stopped = false;
		documentsYielded = 0;
		Instant start = Instant.now();

		Logger.debug(getClass().getSimpleName() + " starting " + cursor);
		try {
			cursorId = -2;
			for (;;){
				// Cancellation comes from a thread interrupt or from stop(), and it takes effect
				// only between documents.
				if (Thread.currentThread().isInterrupted() || stopped) {
					cancelled = true;
					break;
				}
				// Exhaustion is checked before the limit, so a cursor that ends exactly at the
				// limit is still marked finished and closed.
				boolean hasNext = cursor.hasNext();
				if (!hasNext) {
					result.markFinished();
					closeCursor();
					break;
				}
				if (isLimitReached()) {
					break;
				}
				Document d = cursor.nextDocument();
				result.recordDocument();
				documentIndex++;
				Document2 doc = DocumentConverter.fromDocument(d);
				// A name such as "(3) {_id : …}". Documents without _id get only "(3)".
				doc.setName("(" + documentIndex + ")" + (doc.hasField("_id") ? (" {_id : " + idFormatter.format(doc.findIdChild()) + "}") : ""));
				result.addDocument(doc);
				documentsYielded++;
			}
		}catch(CursorException cex){
			listener.onError(result, cex);
		}catch (MongoSocketException msex) {
			String message = "[" + describeCursor() + "] Connection error!";
			listener.onError(result, new Exception(message, msex));
			return;
		}catch (MongoInterruptedException miex) {
			// an interrupted driver call ends the task as cancelled
			cancelled = true;
		} catch (com.mongodb.MongoException mex) {
			String message = "[" + describeCursor() + "] Database error!";
			listener.onError(result, new Exception(message, mex));
			return;
		} catch (java.lang.IllegalStateException isex) {
			Logger.error(isex, "Unexpected error: " + isex);
			String message = "[" + describeCursor() + "] : Connection was closed!";
			listener.onError(result, new Exception(message, isex));
			return;
		} catch (Exception x) {
			Logger.error(x, "Unexpected error: " + x);
			String message = "[" + describeCursor() + "] : An error occurred while retrieving documents!";
			listener.onError(result, new Exception(message, x));
			return;
		} catch (java.lang.OutOfMemoryError x) {
			listener.onError(result, new Exception("Out of heap memory.", x));
		} finally {
			Logger.debug(getClass().getSimpleName() + " returned from " + cursor + " yielding " + documentsYielded + " document(s)");
			// Runs on every exit, including the early returns, so isStopped becomes true even
			// after an error.
			stopped = true;
		}
		if (cancelled) {
			listener.onCancelled(result);
		} else {
			result.setElapsed(Duration.between(start, Instant.now()));
			listener.onComplete(result);
		}
	}

	/**
	 * Determines whether the number of returned documents has been reached.
	 *
	 */
	protected boolean isLimitReached() {
		// By default there is no per-run cap, and the loop ends only on exhaustion, cancellation
		// or an error.
		return false;
	}

	private void closeCursor() {
		if (cursor != null) {
			cursor.closeCursor();
		}
	}

	protected abstract int computeBatchSize();

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isStopped() {
		return this.stopped;
	}

	@Override
	public void stop() {
		this.stopped = true;
	}

	@Override
	public long getCursorId() {
		return cursorId;
	}

	@Override
	public long getDocumentsYielded() {
		return documentsYielded;
	}

}
