/*
 * A VersionMatcher with one fixed bound, set at construction, that passes each version to
 * ParsedVersion.isAfter against that bound.
 */
package t3.dataman.gui.announce;

import t3.utils.connman.version.ParsedVersion;

/**
 * Matches the versions above the bound, which itself does not match.
 */
public class AboveVersionMatcher implements VersionMatcher {
	private final ParsedVersion bound;

	public AboveVersionMatcher(ParsedVersion bound) {
		this.bound = bound;
	}

	@Override
	public boolean matches(ParsedVersion pv) {
		return pv.isAfter(bound);
	}
}
