/*
 * A VersionMatcher with two fixed bounds; a version matches only when ParsedVersion.isAtLeast
 * accepts the lower bound and isAtMost accepts the upper.
 */
package t3.dataman.gui.announce;

import t3.utils.connman.version.ParsedVersion;

/**
 * Matches the versions from one bound to the other, both included.
 */
public class RangeVersionMatcher implements VersionMatcher {
	private final ParsedVersion from;
	private final ParsedVersion to;

	public RangeVersionMatcher(ParsedVersion from, ParsedVersion to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public boolean matches(ParsedVersion pv) {
		return pv.isAtLeast(from) && pv.isAtMost(to);
	}
}
