/*
 * Scans the PATH directories in order and returns the first node executable. It looks for node.exe
 * when os.name contains win, and throws IllegalStateException when nothing matches.
 */
package t3.mcp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Finds the Node.js executable on the PATH.
 */
public final class NodeRuntime {

    private NodeRuntime() {
    }

    public static String findNodePath() {
        String executable = System.getProperty("os.name").toLowerCase().contains("win") ? "node.exe" : "node";
        // An unset PATH becomes an empty string, whose single empty entry resolves against the
        // working directory.
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            Path candidate = Paths.get(dir, executable);
            if (Files.isExecutable(candidate)) {
                return candidate.toString();
            }
        }
        throw new IllegalStateException("Node.js was not found on the PATH");
    }
}
