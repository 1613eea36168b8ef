/*
 * Tool version value pulled out of text by regex. parse searches anywhere for a "version" label
 * followed by the number, while parseStrict needs the whole string to be the number. Both return
 * null when nothing matches, and any rc or dev suffix is matched but not kept.
 */
package t3.utils.connman.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MongoToolVersion extends VersionBase {
	/**
	 * Case-insensitive; allows an optional colon, whitespace and an r or v prefix, so "mongodump
	 * version: r4.2.8" gives 4.2.8.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("version:?\\s*[rv]?(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<revision>[0-9]+)(-(?<rc>rc[0-9]+))?)?", Pattern.CASE_INSENSITIVE);
	private static final Pattern STRICT_VERSION_PATTERN = Pattern.compile("^(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<revision>[0-9]+)(-(?<rcOrDev>(rc[0-9]+|dev\\.[0-9]+)))?)?$", Pattern.CASE_INSENSITIVE);

	public static MongoToolVersion of(int major, int minor, int patch) {
		return new MongoToolVersion(major, minor, patch);
	}

	public static MongoToolVersion parse(String version) {
		return fromMatcher(VERSION_PATTERN.matcher(version));
	}

	public static MongoToolVersion parseStrict(String version) {
		return fromMatcher(STRICT_VERSION_PATTERN.matcher(version));
	}

	/**
	 * find() takes the first match, and an absent revision group becomes 0, so "version v3.6"
	 * gives 3.6.0; a digit run too large for an int still makes Integer.parseInt throw.
	 */
	private static MongoToolVersion fromMatcher(Matcher matcher) {
		if (matcher == null) {
			return null;
		}
		if (matcher.find()) {
			String revision = matcher.group("revision");
			if (revision == null) {
				revision = "0";
			}
			return new MongoToolVersion(Integer.parseInt(matcher.group("major")), Integer.parseInt(matcher.group("minor")), Integer.parseInt(revision));
		} else {
			return null;
		}
	}

	private MongoToolVersion(int major, int minor, int patch) {
		super(major, minor, patch);
	}

	@Override
	public String toString() {
		return String.format("MongoToolVersion(%s)", super.toString());
	}
}
