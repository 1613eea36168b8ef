/*
 * Reads os.name and os.arch once at class load, lower-cased, and answers platform questions by
 * substring or exact match on them.
 */
package t3.utils;

/**
 * The operating system and architecture the program runs on.
 */
public final class OsUtils {
    private static final String OS = System.getProperty("os.name").toLowerCase();
    private static final String ARCH = System.getProperty("os.arch").toLowerCase();

    private OsUtils() {
    }

    public static boolean isWindows() {
        return OS.contains("win");
    }

    public static boolean isMac() {
        return OS.contains("mac");
    }

    public static boolean isLinux() {
        return OS.contains("linux");
    }

    public static boolean isAarch64() {
        // Both spellings count as 64-bit ARM.
        return ARCH.equals("aarch64") || ARCH.equals("arm64");
    }
}
