/*
 * Receives converted documents one at a time; an implementation may block and be interrupted.
 */
package t3.utils.export.consumer;

import app.utils.document.Document2;

/**
 * Takes the documents that a reader produces, one at a time; may block.
 */
public interface CursorConsumer {

    void accept(Document2 document) throws InterruptedException;
}
