/*
 * Holds a connection's URL and user name, with the password kept apart. toDisplayString gives
 * "user @ url" when asked for the user and one is set, and otherwise just the URL.
 */
package t3.sqlnosql.connection;

/**
 * Where a SQL connection goes: its JDBC URL and user.
 */
public class SqlConnectionInfo {

    private final String url;
    private final String user;

    public SqlConnectionInfo(String url, String user) {
        this.url = url;
        this.user = user;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String toDisplayString(boolean withUser) {
        return withUser && user != null && !user.isEmpty() ? user + " @ " + url : url;
    }
}
