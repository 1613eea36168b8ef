/*
 * DEFAULT-type parameters with protocol NONE, an empty host and port 0, whose real proxy comes
 * from shared configuration when toProxy runs.
 */
package t3.utils.proxy;

import java.net.Proxy;

public class DefaultProxyParameters extends ProxyConnectionParameters {

	public DefaultProxyParameters() {
		super(ProxyType.DEFAULT, ProxyProtocol.NONE, "", 0);
	}

	// Delegates to the application-wide proxy setting
	@Override
	public Proxy toProxy() {
		return t3.utils.preferences.network.ProxyConfig.getInstance().getProxy();
	}
}
