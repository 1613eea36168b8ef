/*
 * Pairs a ConnectionInfo with a last-used string for a list of recent connections. The id and
 * description are read live from the connection; the colour and read-only state are fixed.
 */
package t3.utils.connman;

import java.util.UUID;

import org.eclipse.swt.graphics.Color;

/**
 * A saved connection that the user opened, with the time it was last opened.
 */
public class RecentConnection {
	private final ConnectionInfo connection;
	private final String lastUsed;

	public RecentConnection(ConnectionInfo connection, String lastUsed) {
		this.connection = connection;
		this.lastUsed = lastUsed;
	}

	public UUID getId() {
		return connection.getId();
	}

	public String getDescription() {
		return connection.getDescription();
	}

	public String getLastUsed() {
		return lastUsed;
	}

	/** Saved connections carry no colour, so the page shows its default one. */
	public ColorTag getColorTag() {
		return new ColorTag(null);
	}

	/** Saved connections are never read-only here. */
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Naming the component getColor gives the record an accessor called getColor(). A null colour
	 * means the page's default.
	 */
	public record ColorTag(Color getColor) {
	}
}
