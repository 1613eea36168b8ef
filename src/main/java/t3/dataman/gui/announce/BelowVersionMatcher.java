/*
 * A VersionMatcher with one fixed bound, set at construction, that passes each version to
 * ParsedVersion.isBefore against that bound.
 */
package t3.dataman.gui.announce;

import t3.utils.connman.version.ParsedVersion;

/**
 * Matches the versions below the bound, which itself does not match.
 */
public class BelowVersionMatcher implements VersionMatcher {
	private final ParsedVersion bound;

	public BelowVersionMatcher(ParsedVersion bound) {
		this.bound = bound;
	}

	@Override
	public boolean matches(ParsedVersion pv) {
		return pv.isBefore(bound);
	}
}
