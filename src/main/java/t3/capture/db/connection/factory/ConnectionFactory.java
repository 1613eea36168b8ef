/*
 * Opens H2 connections for history databases, either directly or on a background task with a time
 * limit. When the limit is passed, a connection that arrives later is closed, so nothing stays
 * open.
 */
package t3.capture.db.connection.factory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import t3.history.store.local.paths.HistoryPaths;

/**
 * Opens (and creates) an embedded H2 database of Collection History: a plain name is a file in
 * the history folder, anything with a colon a JDBC URL.
 */
public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static Connection open(String url) throws SQLException {
        // Any colon makes the string a JDBC URL used as given, so a drive-letter path also counts
        // as a URL; "orders" becomes a jdbc:h2:file: URL for ROOT/orders made absolute.
        return DriverManager.getConnection(url.contains(":") ? url : "jdbc:h2:file:" + HistoryPaths.ROOT.resolve(url).toAbsolutePath());
    }

    /**
     * Like open, but gives up after the timeout (another program may hold the file).
     */
    public static Connection open(String url, long timeout, TimeUnit unit) throws SQLException, TimeoutException {
        // Runs on the common ForkJoinPool; the SQLException is wrapped because a Supplier cannot
        // throw it, and get then reports it as the ExecutionException's cause.
        CompletableFuture<Connection> opening = CompletableFuture.supplyAsync(() -> {
            try {
                return open(url);
            } catch (SQLException e) {
                throw new java.util.concurrent.CompletionException(e);
            }
        });
        try {
            return opening.get(timeout, unit);
        } catch (InterruptedException e) {
            // The open keeps running after the caller gives up, so a connection that arrives later
            // is closed; an open that fails skips this step.
            opening.thenAccept(ConnectionFactory::closeQuietly);
            Thread.currentThread().interrupt();
            throw new SQLException(e);
        } catch (ExecutionException e) {
            // Rethrows the original SQLException, so callers of both open methods see the same
            // exception type.
            throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
        } catch (TimeoutException e) {
            opening.thenAccept(ConnectionFactory::closeQuietly);
            throw e;
        }
    }

    private static void closeQuietly(Connection connection) {
        try {
            connection.close();
        } catch (SQLException ignored) {
        }
    }
}
