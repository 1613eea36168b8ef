/*
 * Immutable protocol, host and port of a proxy, with value equality and conversion to a
 * java.net.Proxy.
 */
package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

public class ProxyParameters {

	private final ProxyProtocol protocol;
	private final String host;
	private final int port;

	public ProxyParameters(final ProxyProtocol protocol, final String host, final int port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}
	
	public ProxyProtocol getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * HTTP and SOCKS map to the matching Proxy.Type, and NONE falls through to NO_PROXY. Building
	 * the InetSocketAddress resolves the host name at this point. A port outside 0 to 65535 makes
	 * the InetSocketAddress constructor throw IllegalArgumentException.
	 */
	public Proxy toProxy() {
		switch (this.protocol) {
			case HTTP:
				return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.host, this.port));
			case SOCKS:
				return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(this.host, this.port));
		}

		return Proxy.NO_PROXY;
	}

	@Override
	public String toString() {
		return "ProxyParameters{" +
				"protocol='" + this.protocol + '\'' +
				", host='" + this.host + '\'' +
				", port=" + this.port +
				'}';
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Comparing getClass, unlike instanceof, keeps instances of different subclasses unequal,
		// so equality stays symmetric.
		if (o == null || getClass() != o.getClass()) return false;
		final ProxyParameters that = (ProxyParameters) o;
		return this.port == that.port &&
				Objects.equals(this.protocol, that.protocol) &&
				Objects.equals(this.host, that.host);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.protocol, this.host, this.port);
	}
}
