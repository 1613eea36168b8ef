package t3.utils.connman;

/**
 * One saved connection: a name and a MongoDB URI.
 */
public class ConnectionInfo {
}
