/*
 * Decides whether one parsed version satisfies a single constraint.
 */
package t3.dataman.gui.announce;

import t3.utils.connman.version.ParsedVersion;

public interface VersionMatcher {
	boolean matches(ParsedVersion pv);
}
