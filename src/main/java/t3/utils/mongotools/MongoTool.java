/*
 * Holds a named executable's location and can run it with --version to check that it starts. The
 * subclasses differ only in how they record themselves in the preferences through toPreference,
 * which MongoTools.choose stores and MongoTools.chosen reads back. A null path marks a tool that
 * was searched for and not found; getExecutable then gives null and getVersionString fails before
 * any process starts.
 */
package t3.utils.mongotools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * One of the MongoDB Database Tools (mongodump, mongorestore) at a place on disk: bundled with the
 * application, found on PATH, or chosen by the user.
 */
public abstract class MongoTool {
    private final String name;
    private final String path;

    protected MongoTool(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** The executable's path as chosen; null when the tool was not found. */
    public String getPath() {
        return path;
    }

    public File getExecutable() {
        // Null when the path is null, so callers must check the result before they launch
        // anything.
        return path == null ? null : new File(path);
    }

    /** What the kind of tool is stored as in the preferences ("bundled", "path" or "custom:" and the path). */
    abstract String toPreference();

    /**
     * The output of the executable's --version; fails when the executable cannot be run.
     */
    public String getVersionString() throws IOException {
        if (path == null) {
            throw new IOException(name + " was not found");
        }
        // Merging stderr into stdout captures error text too, and the single reader cannot stall
        // on an error pipe that nobody reads.
        Process process = new ProcessBuilder(path, "--version").redirectErrorStream(true).start();
        String output;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            // All output is read to the end of the stream before waiting, so the process is never
            // held up writing into a full pipe while waitFor runs.
            output = reader.lines().collect(Collectors.joining("\n"));
        }
        try {
            // The 30-second limit starts only after the output has closed; a process still running
            // then is destroyed and reported as an IOException.
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroy();
                throw new IOException(path + " --version did not end");
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see the interruption
            // after it is wrapped in an IOException.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return output;
    }
}
