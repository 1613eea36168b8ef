/*
 * Turns one textual version constraint into a VersionMatcher, picking the kind from a leading "<"
 * or ">", else a dash, else an exact version. Any version text that ParsedVersion.fromString
 * cannot read, and any malformed range, raises IllegalArgumentException naming the input.
 */
package t3.dataman.gui.announce;

import java.util.Optional;

import t3.utils.connman.version.ParsedVersion;

public class VersionConstraintParser {

	public static VersionMatcher parse(String matcher) {
		// Surrounding spaces are ignored, and a null input throws NullPointerException here.
		String trimmed = matcher.trim();
		if (trimmed.startsWith("<")) {
			return parseBelow(trimmed);
		} else if (trimmed.startsWith(">")) {
			return parseAbove(trimmed);
		} else if (trimmed.contains("-")) {
			return parseRange(trimmed);
		}
		return parseExact(trimmed);
	}

	private static VersionMatcher parseBelow(String matcher) {
		// substring(1) drops the operator and trim allows a space after it, so "< 2.0" reads the
		// same as "<2.0".
		return findVersion(matcher.substring(1).trim()).map(BelowVersionMatcher::new).orElseThrow(() -> invalidConstraint(matcher));
	}

	private static VersionMatcher parseAbove(String matcher) {
		return findVersion(matcher.substring(1).trim()).map(AboveVersionMatcher::new).orElseThrow(() -> invalidConstraint(matcher));
	}

	private static VersionMatcher parseRange(String matcher) {
		// Splits on every dash, so "1-2-3" yields three parts and is rejected.
		String[] parts = matcher.split("-");
		if (parts.length != 2) {
			throw invalidConstraint(matcher);
		}
		Optional<ParsedVersion> left = findVersion(parts[0].trim());
		Optional<ParsedVersion> right = findVersion(parts[1].trim());
		if (left.isPresent() && right.isPresent()) {
			return new RangeVersionMatcher(left.get(), right.get());
		} else {
			throw invalidConstraint(matcher);
		}
	}

	private static VersionMatcher parseExact(String matcher) {
		return findVersion(matcher).map(ExactVersionMatcher::new).orElseThrow(() -> invalidConstraint(matcher));
	}

	private static Optional<ParsedVersion> findVersion(String version) {
		return ParsedVersion.fromString(version);
	}

	private static IllegalArgumentException invalidConstraint(String input) {
		return new IllegalArgumentException("Invalid version constraint: " + input);
	}

}
