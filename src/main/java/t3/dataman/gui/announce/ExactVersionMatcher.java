/*
 * A VersionMatcher holding one fixed version, set at construction, that passes each candidate to
 * ParsedVersion.isEqualTo against it.
 */
package t3.dataman.gui.announce;

import t3.utils.connman.version.ParsedVersion;

/**
 * Matches one major.minor version, whatever its patch.
 */
public class ExactVersionMatcher implements VersionMatcher {
	private final ParsedVersion version;

	public ExactVersionMatcher(ParsedVersion version) {
		this.version = version;
	}

	@Override
	public boolean matches(ParsedVersion pv) {
		return pv.isEqualTo(version);
	}
}
