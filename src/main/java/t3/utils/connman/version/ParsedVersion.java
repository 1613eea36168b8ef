/*
 * Version value parsed strictly from "major.minor" or "major.minor.patch" text. Its own comparator
 * looks only at major and minor, so isEqualTo and isLessThan ignore the patch. The inherited
 * isAtLeast, isNotAtLeast and equals use the full three-part comparison.
 */
package t3.utils.connman.version;

import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParsedVersion extends VersionBase {
	private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");
	/**
	 * Ignores the patch, so 4.2.1 and 4.2.9 compare as equal here.
	 */
	public static final Comparator COMPARATOR2 = Comparator
			.comparingInt(VersionBase::getMajor)
			.thenComparingInt(VersionBase::getMinor);

	public static ParsedVersion of(int major, int minor) {
		return new ParsedVersion(major, minor, 0);
	}

	public static ParsedVersion of(int major, int minor, int patch) {
		return new ParsedVersion(major, minor, patch);
	}

	private ParsedVersion(int major, int minor, int patch) {
		super(major, minor, patch);
	}

	/**
	 * Returns an empty Optional when the text does not match exactly or any exception is thrown,
	 * such as on null text or on numbers too large for an int; a missing patch group becomes 0.
	 */
	public static Optional fromString(String source) {
		try {
			Matcher matcher = VERSION_PATTERN.matcher(source);
			if (matcher.matches()) {
				return Optional.of(of(
						Integer.parseInt(matcher.group(1)),
						Integer.parseInt(matcher.group(2)),
						Integer.parseInt(Optional.ofNullable(matcher.group(4)).orElse("0"))));
			}
		} catch (Exception ignored) {
		}
		return Optional.empty();
	}

	@Override
	public String toString() {
		// Prints only major.minor, so values that differ only in the patch print the same.
		return toMajorMinorString();
	}

	public boolean isEqualTo(ParsedVersion target) {
		if (this == target) {
			return true;
		}
		if (target == null) {
			return false;
		}
		return COMPARATOR2.compare(this, target) == 0;
	}

	public boolean isLessThan(ParsedVersion target) {
		return COMPARATOR2.compare(this, target) < 0;
	}

	/**
	 * Uses the inherited three-part comparison, unlike isLessThan: comparing 4.2.0 with 4.2.5,
	 * isLessThan is false but isNotAtLeast is true.
	 */
	public boolean isNotAtLeast(ParsedVersion target) {
		return !isAtLeast(target);
	}
}
