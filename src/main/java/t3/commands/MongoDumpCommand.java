/*
 * Builds the argument list of a mongodump run and hands it to ProcessStarter. Instances come only
 * from of, which parses the version text once and keeps the result for getVersion.
 */
package t3.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import t3.process.ProcessStarter;
import t3.utils.connman.version.MongoToolVersion;

/**
 * A mongodump run: the executable, its version (from its --version output) and the arguments of a
 * dump of a server or one database into a folder.
 */
public class MongoDumpCommand {
    private final File executable;
    private final MongoToolVersion version;

    private MongoDumpCommand(File executable, MongoToolVersion version) {
        this.executable = executable;
        this.version = version;
    }

    public static MongoDumpCommand of(File executable, String versionString) {
        return new MongoDumpCommand(executable, MongoToolVersion.parse(versionString));
    }

    /** Null when the --version output named no version. */
    public MongoToolVersion getVersion() {
        return version;
    }

    /** Dumps the database (every database when it is null) of the server at uri into outDir. */
    public ProcessStarter dump(String uri, String database, File outDir) {
        // Example: uri U, database "shop" and outDir dump give [path, --uri=U, --db=shop,
        // --out=dump]. With a null database the --db argument is left out. Each option and its
        // value form one argument.
        List<String> command = new ArrayList<>(List.of(executable.getPath(), "--uri=" + uri));
        if (database != null) {
            command.add("--db=" + database);
        }
        command.add("--out=" + outDir.getPath());
        return new ProcessStarter(command);
    }
}
