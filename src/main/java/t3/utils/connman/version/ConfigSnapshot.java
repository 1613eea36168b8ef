/*
 * Takes a fixed copy of a ConnectionTarget's connection settings when it is built, so later reads
 * never go back to the target. The host, user name and certificate are only taken in direct mode;
 * otherwise the host and user become empty strings and the certificate an empty array. The user
 * and certificate flags are worked out once in the constructor and never recomputed.
 */
package t3.utils.connman.version;

import com.google.common.base.Strings;

import java.util.function.Function;

import t3.utils.model.LicenseCard;
import t3.utils.connman.support.LicenseSummary;
import t3.utils.connman.ConnectionTarget;

public class ConfigSnapshot {
	private boolean directMode;
	private LicenseCard connection;
	private String directHost;
	private String userName;
	private boolean sslEnabled;
	private boolean hasUser;
	private boolean hasCertificate;
	private char[] certificate;
	private String hostName;
	private LicenseSummary listener;

	/**
	 * The no-argument form leaves every flag false and connection, directHost, userName and
	 * listener null, but gives certificate an empty array so getCertificate never returns null.
	 */
	public ConfigSnapshot() {
		hostName = null;
		certificate = new char[0];
		sslEnabled = false;
	}

	public boolean getDirectMode() {
		return directMode;
	}

	public LicenseCard getConnection() {
		return connection;
	}

	public String getDirectHost() {
		return directHost;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public ConfigSnapshot(ConnectionTarget connectionTarget) {
		this.directMode = connectionTarget.isDirectMode();
		this.connection = connectionTarget.getConnection();
		this.directHost = directMode ? connectionTarget.getDirectHost() : "";
		this.userName = directMode ? connectionTarget.getUserName() : "";
		this.sslEnabled = connectionTarget.isSslEnabled();
		// Derived from the already filtered userName, so it is false whenever directMode is false,
		// even if the target has a user.
		this.hasUser = !Strings.isNullOrEmpty(userName);
		this.hasCertificate = directMode && connectionTarget.hasCertificate();
		// a copy is kept so the snapshot does not share the array with the source
		this.certificate = hasCertificate
				? connectionTarget.getCertificate().map((Function<char[], char[]>) arr -> arr != null ? arr.clone() : new char[0]).orElse(new char[0])
				: new char[0];
		// hostName and listener are copied whether or not direct mode is on.
		this.hostName = connectionTarget.getHostName();
		this.listener = connectionTarget.getListener();
	}

	public boolean hasUser() {
		return hasUser;
	}

	public boolean hasCertificate() {
		return hasCertificate;
	}

	public char[] getCertificate() {
		return certificate;
	}

	public String getHostName() {
		return hostName;
	}

	public LicenseSummary getListener() {
		return listener;
	}
}
