/*
 * Pairs acquire and release: a job acquires a connection, uses it, then releases it, and each
 * implementation decides whether release closes it.
 */
package t3.sqlnosql.connection;

import t3.sqlnosql.keys.SqlConnection;
import t3.utils.connman.ConnectionUnavailableException;

/**
 * Lends a SQL connection to a job until it releases it.
 */
public interface ConnectionSource {

    SqlConnection acquire() throws InterruptedException, ConnectionUnavailableException;

    void release();

    SqlConnectionInfo getConnectionInfo();
}
