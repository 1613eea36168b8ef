/*
 * Sequential reader over an export source's documents that returns each one as a Document2 and
 * reports a position.
 */
package t3.utils.datasource;

import app.utils.document.Document2;

public interface DocumentCursor {

    boolean hasNext();

    Document2 next();

    long getPosition();

}
