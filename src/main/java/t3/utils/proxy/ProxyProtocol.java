/*
 * Proxy protocols, each with a lowercase name used by toString and fromString and an uppercase
 * display text used by getText and fromText.
 */
package t3.utils.proxy;

public enum ProxyProtocol {
	HTTP("http", "HTTP"),
	SOCKS("socks", "SOCKS"),
	NONE("", null);

	private final String name;
	private final String text;

	ProxyProtocol(final String name, final String text) {
		this.name = name;
		this.text = text;
	}

	public static ProxyProtocol fromString(final String value) {
		// Any unrecognised string maps to NONE, and a null value throws NullPointerException from
		// the string switch.
		switch (value) {
			case "http":
				return HTTP;
			case "socks":
				return SOCKS;
			default:
				return NONE;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	public static ProxyProtocol fromText(final String value) {
		switch (value) {
		case "HTTP":
			return HTTP;
		case "SOCKS":
			return SOCKS;
		default:
			return NONE;
		}
	}

	public String getText() {
		return text;
	}

}
