/*
 * An immutable host and port used as a value. parse reads "host" or "host:port" strings, and
 * equals and hashCode ignore the host's case.
 */
package t3.utils.connman.server;

import java.util.Objects;

/**
 * One server of a deployment, as "host:port". Host names compare without case.
 */
public final class ServerAddress {

	private final String host;
	private final int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Parses "host" or "host:port"; the port defaults to 27017.
	 */
	public static ServerAddress parse(String address) {
		// The last colon separates host from port, so "db1:27018" gives db1 and 27018. A
		// non-numeric port makes Integer.parseInt throw NumberFormatException.
		int colon = address.lastIndexOf(':');
		if (colon < 0) {
			return new ServerAddress(address, 27017);
		}
		return new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServerAddress)) {
			return false;
		}
		ServerAddress that = (ServerAddress) o;
		return port == that.port && host.equalsIgnoreCase(that.host);
	}

	@Override
	public int hashCode() {
		// Lower-casing here matches equalsIgnoreCase, so "DB1:1" and "db1:1" hash alike.
		return Objects.hash(host.toLowerCase(), port);
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
