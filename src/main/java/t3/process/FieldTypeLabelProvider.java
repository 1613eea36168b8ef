/*
 * A callback interface with no state of its own. Calls that take db and coll refer to one
 * namespace, and the others apply to the whole run; message calls carry a MessageLevel for
 * styling.
 */
package t3.process;

import app.utils.docsview.MessageLevel;

/**
 * Receives what an external tool reports, per namespace (database and collection) or for the whole run.
 */
public interface FieldTypeLabelProvider {

    void relayMessage(String db, String coll, String msg, MessageLevel style);

    void relayNotice(String msg, MessageLevel style);

    void reportCounts(String db, String coll, long parentDocumentCount, long currentSubCollectionCount);

    void reportError(String msg);

    void reportSummary(String db, String coll, String msg, String documentsAffected, String documentsWritten);

    void relayText(String text, MessageLevel style);
}
