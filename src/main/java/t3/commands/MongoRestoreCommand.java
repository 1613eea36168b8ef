/*
 * Builds the argument list of a mongorestore run for ProcessStarter; of parses the version text
 * once and keeps the result for getVersion.
 */
package t3.commands;

import java.io.File;
import java.util.List;

import t3.process.ProcessStarter;
import t3.utils.connman.version.MongoToolVersion;

/**
 * A mongorestore run: the executable, its version (from its --version output) and the arguments of a
 * restore of one database's dump folder into a target database.
 */
public class MongoRestoreCommand {
    private final File executable;
    private final MongoToolVersion version;

    private MongoRestoreCommand(File executable, MongoToolVersion version) {
        this.executable = executable;
        this.version = version;
    }

    public static MongoRestoreCommand of(File executable, String versionString) {
        return new MongoRestoreCommand(executable, MongoToolVersion.parse(versionString));
    }

    /** Null when the --version output named no version. */
    public MongoToolVersion getVersion() {
        return version;
    }

    /** Restores the collections dumped in dumpDir (one database's folder) into the database target. */
    public ProcessStarter restore(String uri, String target, File dumpDir) {
        // Example: uri U, target "copy" and dumpDir dump/shop give [path, --uri=U, --db=copy,
        // --dir=dump/shop]. All four arguments are always present, held in a list made by List.of
        // that cannot be changed.
        return new ProcessStarter(List.of(executable.getPath(), "--uri=" + uri, "--db=" + target, "--dir=" + dumpDir.getPath()));
    }
}
