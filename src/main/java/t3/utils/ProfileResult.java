/*
 * Carries one page of a query run from the fetch task to its reader: the documents kept, a count
 * of documents read, elapsed time, the page's offsets in the whole result, the query handle and
 * whether the cursor ran out. Only the namespace and the document container are fixed at
 * construction; the task fills in everything else through setters and the record methods.
 */
package t3.utils;

import java.time.Duration;

import app.utils.docsview.QueryHandle;
import app.utils.document.DocsContainer;
import app.utils.document.Document2;
import t3.utils.query.model.Namespace;

/**
 * One page of documents that a fetch task read from a query, with where it starts and ends in the
 * result, how many documents were read, how long it took, and whether the cursor is exhausted.
 */
public class ProfileResult {

	private final Namespace namespace;
	private final DocsContainer results;
	/**
	 * Until the task sets them, a page reads as unfinished, with a zero count, zero elapsed time,
	 * offsets of 0 and no query handle.
	 */
	private boolean finished = false;
	private long documentsRead = 0;
	private Duration elapsed = Duration.ZERO;
	private int startOffset = 0;
	private int endOffset = 0;
	private QueryHandle queryHandle;

	public ProfileResult(Namespace namespace) {
		this.namespace = namespace;
		// The container is named database.collection. A null namespace gives an unnamed container,
		// and getNamespace then returns null.
		this.results = DocsContainer.create(namespace == null ? "" : namespace.getDatabase() + "." + namespace.getCollection());
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public DocsContainer getResults() {
		return results;
	}

	/**
	 * addDocument does not touch documentsRead, and recordDocument adds no document. The count and
	 * the container's size are therefore independent, and each caller must update whichever it
	 * means.
	 */
	public void addDocument(Document2 document) {
		results.addItem(document);
	}

	public void recordDocument() {
		documentsRead++;
	}

	public long getDocumentsRead() {
		return documentsRead;
	}

	/**
	 * The cursor has no more documents.
	 */
	public void markFinished() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public Duration getElapsed() {
		return elapsed;
	}

	public void setElapsed(Duration elapsed) {
		this.elapsed = elapsed;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	/**
	 * The run of the query this page belongs to.
	 */
	public QueryHandle getQueryHandle() {
		return queryHandle;
	}

	public void setQueryHandle(QueryHandle queryHandle) {
		this.queryHandle = queryHandle;
	}
}
