/*
 * Parameters of type CUSTOM whose proxy is built from the given protocol, host and port.
 */
package t3.utils.proxy;

public class CustomProxyParameters extends ProxyConnectionParameters {

	public CustomProxyParameters(final ProxyProtocol protocol, final String host, final int port) {
		super(ProxyType.CUSTOM, protocol, host, port);
	}

}
