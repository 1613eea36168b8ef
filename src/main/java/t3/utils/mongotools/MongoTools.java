/*
 * Locates the mongodump and mongorestore executables and turns a stored preference string back
 * into a MongoTool. chosen reads the tools.<name> preference and dispatches on its value; choose
 * writes the tool's toPreference value back, but it does not call save, so the choice reaches disk
 * only at the next AppPreferences.save. Bundled tools live in a folder named by a system property,
 * which defaults to "tools" relative to the working directory.
 */
package t3.utils.mongotools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import t3.utils.OsUtils;
import t3.utils.preferences.AppPreferences;

/**
 * Finds mongodump and mongorestore: in the bundled tools folder (system property
 * nimbus.toolsDir, by default "tools" in the working folder), on PATH, or at a chosen path; and
 * keeps which one the user chose.
 */
public final class MongoTools {

    private MongoTools() {
    }

    private static String executableName(String name) {
        // On Windows the .exe suffix is added; for example, mongodump becomes mongodump.exe.
        return OsUtils.isWindows() ? name + ".exe" : name;
    }

    private static Path bundledPath(String name) {
        // toAbsolutePath resolves the folder against the working directory; for example,
        // tools/mongodump becomes <working dir>/tools/mongodump.
        return Paths.get(System.getProperty("nimbus.toolsDir", "tools")).resolve(executableName(name)).toAbsolutePath();
    }

    public static boolean isBundled(String name) {
        // Checks that the file is executable, not just that it exists, so a copied file without
        // execute permission counts as not bundled.
        return Files.isExecutable(bundledPath(name));
    }

    public static MongoTool bundled(String name, LicenseAction mode) {
        return new BundledTool(name, bundledPath(name).toString());
    }

    /** The first executable of that name in the PATH folders; its path is null when there is none. */
    public static MongoTool fromPath(String name) {
        String path = System.getenv("PATH");
        if (path != null) {
            // PATH entries are tried in order, and the first executable match wins, as it would in
            // a shell.
            for (String dir : path.split(File.pathSeparator)) {
                Path candidate = Paths.get(dir).resolve(executableName(name));
                // Empty PATH entries, such as those produced by a doubled separator, are skipped.
                if (!dir.isEmpty() && Files.isExecutable(candidate)) {
                    return new SystemPathTool(name, candidate.toString());
                }
            }
        }
        // A tool that is not found still becomes a SystemPathTool with a null path, so it can be
        // chosen and stored as "path" anyway.
        return new SystemPathTool(name, null);
    }

    public static MongoTool custom(String name, String path) {
        return new MaskableField(name, path);
    }

    /**
     * The tool chosen in the Preferences; the bundled one when bundled, else the one on PATH, when
     * none was chosen.
     */
    public static MongoTool chosen(String name) {
        String choice = AppPreferences.getInstance().getToolChoice(name);
        // With no stored choice, the bundled executable wins whenever it exists and is executable.
        if (choice == null) {
            return isBundled(name) ? bundled(name, LicenseAction.DEFAULT) : fromPath(name);
        }
        if (choice.startsWith("custom:")) {
            return custom(name, choice.substring("custom:".length()));
        }
        // Any other stored value, including an unknown word, falls back to the PATH lookup.
        return choice.equals("bundled") ? bundled(name, LicenseAction.DEFAULT) : fromPath(name);
    }

    public static void choose(MongoTool tool) {
        AppPreferences.getInstance().setToolChoice(tool.getName(), tool.toPreference());
    }
}
