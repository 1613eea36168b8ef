/*
 * Socket factory that creates sockets through a configured Proxy and limits how long a connection
 * attempt may take. The constructors default to a direct connection and a 5000 ms timeout, or
 * build an HTTP proxy from an address and port. The no-argument createSocket returns an
 * unconnected socket. Every other overload goes through connect, which binds when a local address
 * is given and then connects with the timeout.
 */
package t3.utils.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxySocketFactory extends SocketFactory {
	private static final Logger LOG = LoggerFactory.getLogger(ConnectionSocketFactory.class);

	public static final int DEFAULT_TIMEOUT = 5000;

	private Proxy proxy;
	/**
	 * Milliseconds passed to Socket.connect. Zero means wait without limit, and a negative value
	 * makes connect throw IllegalArgumentException.
	 */
	private int timeout;

	public ProxySocketFactory() {
		this(Proxy.NO_PROXY, DEFAULT_TIMEOUT);
	}

	public ProxySocketFactory(final int timeout) {
		this(Proxy.NO_PROXY, timeout);
	}

	/**
	 * The proxy host name is resolved when its InetSocketAddress is built here.
	 */
	public ProxySocketFactory(final String address, int port) {
		this(createHttpProxy(address, port), DEFAULT_TIMEOUT);
	}

	public ProxySocketFactory(final Proxy proxy) {
		this(proxy, DEFAULT_TIMEOUT);
	}

	public ProxySocketFactory(final Proxy proxy, final int timeout) {
		this.proxy = proxy;
		this.timeout = timeout;
	}

	@Override
	public Socket createSocket() {
		// The timeout field applies only to sockets connected by connect below, not to this
		// unconnected socket.
		Socket socket = new Socket(proxy);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return connect(new InetSocketAddress(host, port), null);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return connect(new InetSocketAddress(host, port), new InetSocketAddress(localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return connect(new InetSocketAddress(host, port), null);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localHost, int localPort) throws IOException {
		return connect(new InetSocketAddress(address, port), new InetSocketAddress(localHost, localPort));
	}

	private Socket connect(final InetSocketAddress address, final InetSocketAddress local) throws IOException {
		final Socket result = new Socket(proxy);

		if (local != null) {
			result.bind(local);
		}
		LOG.debug("Connecting to {}", address);
		// Blocks for at most timeout milliseconds; a SocketTimeoutException or any other failure
		// propagates to the caller.
		result.connect(address, timeout);

		return result;
	}

	private static Proxy createHttpProxy(String address, int port) {
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address, port));
	}
}
