/*
 * Server version value parsed leniently from dotted text; parseOrFallback turns any parse failure
 * into a logged warning and returns a fallback the caller supplies, and DEFAULT_VERSION offers
 * 5.0.0 as one such value.
 */
package t3.utils.connman.version;

import org.pmw.tinylog.Logger;

public class MongoServerVersion extends VersionBase {

	public static final MongoServerVersion DEFAULT_VERSION = new MongoServerVersion(5, 0, 0);

	public static MongoServerVersion of(int major, int minor) {
		return new MongoServerVersion(major, minor, 0);
	}

	public static MongoServerVersion of(int major, int minor, int patch) {
		return new MongoServerVersion(major, minor, patch);
	}

	/**
	 * Any exception, such as NumberFormatException from the major or minor part or
	 * NullPointerException on null text, yields the fallback, which may itself be null.
	 */
	public static MongoServerVersion parseOrFallback(String version, MongoServerVersion fallback) {
		try {
			return parse(version);
		} catch (Exception e) {
			Logger.warn("Unable to parse server version " + version + " fallback to " + fallback);
			return fallback;
		}
	}

	/**
	 * A missing minor or patch becomes 0, and parts after the third are ignored. Example:
	 * "4.4.6-rc1" gives major 4, minor 4 and patch 6, with parseRevision handling the patch.
	 */
	private static MongoServerVersion parse(String version) {
		String[] parts = version.split("\\.");
		int major = Integer.parseInt(parts[0].trim());
		int minor = parts.length >= 2 ? Integer.parseInt(parts[1].trim()) : 0;
		int patch = parts.length >= 3 ? parseRevision(parts[2].trim()) : 0;
		return new MongoServerVersion(major, minor, patch);
	}

	private MongoServerVersion(int major, int minor, int patch) {
		super(major, minor, patch);
	}

	@Override
	public String toString() {
		return String.format("MongoServerVersion(%s)", super.toString());
	}

	/**
	 * A bad revision never propagates: the text from the first '-' onward is cut, and text that is
	 * still not an integer logs a warning and yields 0.
	 */
	private static int parseRevision(String part) {
		int revision = 0;
		String revisionText = part;
		if (part.contains("-")) {
			revisionText = part.substring(0, part.indexOf("-"));
		}
		try {
			revision = Integer.parseInt(revisionText.trim());
		} catch (NumberFormatException e) {
			Logger.warn(e, "Invalid revision: " + part);
		}
		return revision;
	}
}
