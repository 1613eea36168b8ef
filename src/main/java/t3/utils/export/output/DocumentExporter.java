/*
 * Export target lifecycle: open, write each document, optionally finish, then close.
 */
package t3.utils.export.output;

import app.utils.document.Document2;

public interface DocumentExporter {

	void open();
	void write(Document2 document, ProgressListener2 progressListener);
	default void finish(ProgressListener2 progressListener) {};
	void close();
	default String getWarning() {
		return null;
	}
}
