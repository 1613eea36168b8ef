package t3.utils.connman;

import com.mongodb.ConnectionString;

import java.util.UUID;

import t3.common.oidc.MongoOidcAuth;
import t3.utils.proxy.DefaultProxyParameters;
import t3.utils.proxy.ProxyConnectionParameters;

/**
 * A saved connection: an id, a name and a MongoDB URI. ConnectionSettingsService writes these to
 * the app's data folder; ConnectionInfo opens one.
 */
public class ConnectionTarget {

	private UUID id;
	private String name;
	private String uri;
	/** How connections to this server go: the application's proxy, direct, or a custom proxy. */
	private ProxyConnectionParameters proxy = new DefaultProxyParameters();

	public ConnectionTarget(String name, String uri) {
		this(UUID.randomUUID(), name, uri);
	}

	public ConnectionTarget(UUID id, String name, String uri) {
		// The URI is parsed here, so a malformed one is refused before it is saved.
		new ConnectionString(MongoOidcAuth.driverUri(uri));
		this.id = id;
		this.name = name;
		this.uri = uri;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public ProxyConnectionParameters getProxy() {
		return proxy;
	}

	public void setProxy(ProxyConnectionParameters proxy) {
		this.proxy = proxy;
	}

	/** The URI as the driver takes it (OIDC sign-in is done by MongoOidcAuth). */
	public ConnectionString getConnectionString() {
		return new ConnectionString(MongoOidcAuth.driverUri(uri));
	}

	/**
	 * The name followed by the hosts of the URI, e.g. "local (localhost:27017)".
	 */
	public String getDisplayName() {
		return name + " (" + String.join(",", getConnectionString().getHosts()) + ")";
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
