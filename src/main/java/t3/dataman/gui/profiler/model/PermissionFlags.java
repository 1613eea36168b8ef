/*
 * Defines the privilege bits that the service returns as a byte, with tests for reading and
 * enabling; ANY_ACTION satisfies both tests.
 */
package t3.dataman.gui.profiler.model;

/**
 * Bits of the profiler privileges that a user's roles grant on a database.
 */
public final class PermissionFlags {

	/** No grant gives any of the bits below. */
	public static final byte NO_PRIVILEGES = 1;
	/** find on system.profile: the entries can be read. */
	public static final byte READ_PROFILE = 2;
	/** enableProfiler: the level can be set. */
	public static final byte ENABLE_PROFILER = 4;
	/** anyAction, or a connection without a user: everything. */
	public static final byte ANY_ACTION = 8;

	private PermissionFlags() {
	}

	public static boolean canRead(byte flags) {
		// Example: 2 or 8 can read, 4 alone cannot; 1 matches neither test.
		return (flags & (READ_PROFILE | ANY_ACTION)) != 0;
	}

	public static boolean canEnable(byte flags) {
		// Example: 4 or 8 can enable, 2 alone cannot.
		return (flags & (ENABLE_PROFILER | ANY_ACTION)) != 0;
	}
}
