/*
 * Three-part numeric version ordered by major, then minor, then patch; subclasses add parsing and
 * labels and reuse the comparison helpers. Equality also needs the same runtime class, but
 * compareVersion works across subclasses. So a kernel version and a server version with equal
 * numbers compare as 0 yet are not equal.
 */
package t3.utils.connman.version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class VersionBase implements Comparable {
	// NOTE: includes revisions
	private static final Comparator COMPARATOR = Comparator
			.comparingInt(VersionBase::getMajor)
			.thenComparingInt(VersionBase::getMinor)
			.thenComparingInt(VersionBase::getPatch);
	private final int major;
	private final int minor;
	private final int patch;

	protected VersionBase(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	protected VersionBase(String version) {
		String[] parts = version.split("\\.");
		this.major = Integer.parseInt(parts[0]);
		this.minor = parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
		this.patch = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
	}

	public boolean isAtLeast(VersionBase target) {
		return compareVersion(target) >= 0;
	}

	/**
	 * Builds a bare VersionBase to compare against; this works against any subclass because
	 * compareVersion ignores class.
	 */
	public boolean isAtLeast(int major, int minor, int patch) {
		return isAtLeast(new VersionBase(major, minor, patch));
	}

	public boolean isAtMost(VersionBase target) {
		return compareVersion(target) <= 0;
	}

	public boolean isBefore(VersionBase target) {
		return compareVersion(target) < 0;
	}

	public boolean isAfter(VersionBase target) {
		return compareVersion(target) > 0;
	}

	/**
	 * Returns a new mutable list of the three parts, so changing it does not affect this value.
	 */
	public List toIntList() {
		return new ArrayList(Arrays.asList(this.getMajor(), this.getMinor(), this.getPatch()));
	}

	/**
	 * Negative, zero or positive as this sorts before, equal to or after target; a null target
	 * throws NullPointerException when its parts are read.
	 */
	public int compareVersion(VersionBase target) {
		return COMPARATOR.compare(this, target);
	}

	@Override
	public boolean equals(Object obj) {
		// Two versions are equal if they're the same class and have the same
		// numeric major, minor and patch versions.
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		VersionBase version = (VersionBase) obj;
		return compareVersion(version) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes the same three numbers that equals compares, so equal values hash alike.
		return Objects.hash(major, minor, patch);
	}

	@Override
	public String toString() {
		return toFullString();
	}

	/**
	 * @return "major.minor" version string
	 */
	public String toMajorMinorString() {
		return this.major + "." + this.minor;
	}

	/**
	 * @return "major.minor.patch" version string
	 */
	public String toFullString() {
		return toMajorMinorString() + "." + this.patch;
	}

	protected int getMajor() {
		return major;
	}

	protected int getMinor() {
		return minor;
	}

	protected int getPatch() {
		return patch;
	}

	@Override
	public int compareTo(Object o) {
		// Casts without checking, so an argument that is not a VersionBase throws
		// ClassCastException.
		return compareVersion((VersionBase) o);
	}
}
