/*
 * isInstallNeeded is true only when the package property is set and the install folder has no
 * node_modules yet. install then runs npm install with that folder as the prefix and waits for it
 * to finish.
 */
package t3.mcp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import t3.utils.AppPaths;

/**
 * Installs the MongoDB MCP server into the {@code mcp} folder of the app's data folder with npm,
 * from the package that the system property {@value #PACKAGE_PROPERTY} names (a local package
 * folder or tarball). Without the property there is nothing to install.
 */
public class McpServerInstaller {
    public static final String PACKAGE_PROPERTY = "nimbus.mcp.package";

    private final String nodePath;

    public McpServerInstaller(String nodePath) {
        this.nodePath = nodePath;
    }

    public static boolean isInstallNeeded() {
        return System.getProperty(PACKAGE_PROPERTY) != null && !Files.isDirectory(installDir().resolve("node_modules"));
    }

    private static Path installDir() {
        return AppPaths.resolve("mcp");
    }

    public void install() throws IOException, InterruptedException {
        Path dir = Files.createDirectories(installDir());
        // npm is looked up beside the given node executable; for example, /usr/bin/node gives
        // /usr/bin/npm.
        Path npm = Paths.get(nodePath).resolveSibling("npm");
        Process process = new ProcessBuilder(npm.toString(), "install", "--prefix", dir.toString(),
                System.getProperty(PACKAGE_PROPERTY)).inheritIO().start();
        // Blocks until npm exits; its output goes to this process's console through inheritIO, and
        // a non-zero exit code becomes an IOException.
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new IOException("npm install ended with exit code " + exitCode);
        }
    }
}
