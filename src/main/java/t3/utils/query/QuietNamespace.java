/*
 * A FindQuery made from connection, database and collection only, passing null for FindQuery's two
 * remaining constructor arguments; it adds no behaviour of its own.
 */
package t3.utils.query;

import t3.utils.connman.ConnectionInfo;
import t3.utils.query.model.FindQuery;

/**
 * A find whose explain runs without telling the user of the "query planner" mode, for explains
 * that the program starts on its own.
 */
public class QuietNamespace extends FindQuery {

    public QuietNamespace(ConnectionInfo connection, String database, String collection) {
        super(connection, database, collection, null, null);
    }
}
