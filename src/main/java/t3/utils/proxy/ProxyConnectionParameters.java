/*
 * Adds a ProxyType to the protocol, host and port of ProxyParameters and builds the matching
 * concrete subclass from raw values. Two instances are equal only when the type and every
 * inherited field match.
 */
package t3.utils.proxy;

import java.util.Objects;

public abstract class ProxyConnectionParameters extends ProxyParameters {
	private final ProxyType type;

	/**
	 * Only CUSTOM keeps the given protocol, host and port. NONE and DEFAULT drop them, so
	 * create(DEFAULT, HTTP, "p", 8080) yields protocol NONE, an empty host and port 0. A null type
	 * throws NullPointerException from the enum switch.
	 */
	public static ProxyConnectionParameters create(final ProxyType type, final ProxyProtocol protocol, final String host, final int port) {
		switch (type) {
			case CUSTOM:
				return new CustomProxyParameters(protocol, host, port);
			case NONE:
				return new DirectProxyParameters();
			default:
				return new DefaultProxyParameters();
		}
	}

	/**
	 * Package-private, so outside code gets instances through create or the subclass constructors.
	 */
	ProxyConnectionParameters(final ProxyType type, final ProxyProtocol protocol, final String host, final int port) {
		super(protocol, host, port);
		this.type = type;
	}

	public ProxyType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "ConnectionProxyParameters{" +
				"type='" + this.type + '\'' +
				", proxy=" + super.toString() +
				'}';
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof ProxyConnectionParameters)) return false;
		// super.equals compares exact runtime classes, so instances of different subclasses are
		// already unequal before the type is compared.
		if (!super.equals(o)) return false;
		final ProxyConnectionParameters that = (ProxyConnectionParameters) o;
		return Objects.equals(this.type, that.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), this.type);
	}
}
