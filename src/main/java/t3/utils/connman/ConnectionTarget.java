package t3.utils.connman;

import com.mongodb.ConnectionString;

import java.util.Optional;
import java.util.UUID;

import t3.utils.connman.support.LicenseSummary;
import t3.utils.model.LicenseCard;

/**
 * A saved connection: an id, a name and a MongoDB URI. ConnectionSettingsService writes these to
 * the app's data folder; ConnectionInfo opens one.
 */
public class ConnectionTarget implements LicenseCard {

	private UUID id;
	private String name;
	private String uri;
	private LicenseSummary listener;

	public ConnectionTarget(String name, String uri) {
		this(UUID.randomUUID(), name, uri);
	}

	public ConnectionTarget(UUID id, String name, String uri) {
		// The URI is parsed here, so a malformed one is refused before it is saved.
		new ConnectionString(uri);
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

	public ConnectionString getConnectionString() {
		return new ConnectionString(uri);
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

	// The connection's settings as its URI gives them.

	public LicenseCard getConnection() {
		return this;
	}

	/** True when the URI asks for a direct connection to one host (directConnection=true). */
	public boolean isDirectMode() {
		return Boolean.TRUE.equals(getConnectionString().isDirectConnection());
	}

	/** The first host of the URI, with its port when it names one. */
	public String getDirectHost() {
		return getConnectionString().getHosts().get(0);
	}

	public String getHostName() {
		String host = getDirectHost();
		return host.startsWith("[") ? host.substring(1, host.indexOf(']')) : host.split(":")[0];
	}

	public String getUserName() {
		return getConnectionString().getUsername();
	}

	public boolean isSslEnabled() {
		return Boolean.TRUE.equals(getConnectionString().getSslEnabled());
	}

	/** True when the URI names a client certificate (tlsCertificateKeyFile). */
	public boolean hasCertificate() {
		return getCertificate().isPresent();
	}

	/** The path of the client certificate that the URI names. */
	public Optional<char[]> getCertificate() {
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[?&]tlsCertificateKeyFile=([^&]*)").matcher(uri);
		return matcher.find() ? Optional.of(java.net.URLDecoder.decode(matcher.group(1), java.nio.charset.StandardCharsets.UTF_8).toCharArray())
				: Optional.empty();
	}

	/** Who is told of changes of this connection's settings; none unless one was given. */
	public LicenseSummary getListener() {
		return listener;
	}
}
