/*
 * Socket factory that routes every socket it creates through one Proxy, fixed when the factory is
 * built. The no-argument createSocket returns an unconnected proxied socket for the caller to
 * connect. Every other overload builds the remote address, and a local address when one is given,
 * then passes a fresh proxied socket to connectSocket. connectSocket binds and connects that
 * socket and returns it, or closes it and rethrows on failure.
 */
package t3.utils.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import org.pmw.tinylog.Logger;


/**
 * The proxy comes from the connection's proxy parameters. Sockets connect with no timeout.
 */
public class ConnectionSocketFactory extends SocketFactory {
	private final Proxy proxy;

	public ConnectionSocketFactory(final ProxyConnectionParameters connectionProxyParameters) {
		// toProxy runs only once, here, so with DefaultProxyParameters this factory keeps the
		// Proxy the application-wide setting held at construction, even if that setting changes
		// later.
		this.proxy = connectionProxyParameters.toProxy();
	}

	@Override
	public Socket createSocket() throws IOException {
		return createProxiedSocket();
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
		return connectSocket(createProxiedSocket(), new InetSocketAddress(host, port), null);
	}

	@Override
	public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException, UnknownHostException {
		return connectSocket(createProxiedSocket(), new InetSocketAddress(host, port), new InetSocketAddress(localHost, localPort));
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		return connectSocket(createProxiedSocket(), new InetSocketAddress(host, port), null);
	}

	@Override
	public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
		return connectSocket(createProxiedSocket(), new InetSocketAddress(address, port), new InetSocketAddress(localAddress, localPort));
	}

	private Socket createProxiedSocket() {
		Socket socket = new Socket(this.proxy);
		// The identity hash tags the socket so this log line can be matched with the connect line
		// logged in connectSocket.
		Logger.debug("socket " + socket + " (" + System.identityHashCode(socket) + ") is using " + this.proxy);
		return socket;
	}

	// Closes the socket if binding or connecting fails
	private static Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local) throws IOException {
		try {
			// Binds only when the caller supplied a local address; otherwise connect picks the
			// local side itself.
			if (local != null) {
				socket.bind(local);
			}
			Logger.debug("connecting " + socket + " (" + System.identityHashCode(socket) + ") to " + remote);
			socket.connect(remote);
			return socket;
		} catch (IOException | IllegalArgumentException | SecurityException e) {
			try {
				socket.close();
			} catch (IOException closeError) {
				e.addSuppressed(closeError);
			}

			throw e;
		}
	}
}
