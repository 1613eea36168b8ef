/*
 * Proxy selection kinds, each with a lowercase name used by toString and fromString and a
 * description shown in the settings panel's type combo.
 */
package t3.utils.proxy;

public enum ProxyType {
	DEFAULT("default", "Application default"),
	NONE("none", "Direct/No proxy"),
	CUSTOM("custom", "Custom proxy")
	;

	private final String name;
	private final String description;

	ProxyType(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public static ProxyType fromString(String value) {
		// Unknown strings fall back to DEFAULT, and null throws NullPointerException from the
		// string switch.
		switch (value) {
			case "custom":
				return CUSTOM;
			case "none":
				return NONE;
			default:
				return DEFAULT;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
