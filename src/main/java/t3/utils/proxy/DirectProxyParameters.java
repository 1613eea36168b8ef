/*
 * NONE-type parameters that always yield a direct connection, whatever the inherited fields hold.
 */
package t3.utils.proxy;

import java.net.Proxy;

public class DirectProxyParameters extends ProxyConnectionParameters {

	public DirectProxyParameters() {
		super(ProxyType.NONE, ProxyProtocol.NONE, "", 0);
	}

	@Override
	public Proxy toProxy() {
		return Proxy.NO_PROXY;
	}
}
