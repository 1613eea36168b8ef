package stubs.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

/**
 * Stands in for mongodump (MongoDB Database Tools), which is not served here. It answers --version
 * in mongodump's format and, given --uri=URI [--db=NAME] --out=DIR, writes each collection of the
 * database (or of every database but admin, config and local) to DIR/db/coll.bson (the documents
 * as concatenated BSON, as mongodump writes them) and DIR/db/coll.metadata.json, logging as
 * mongodump does; an error ends it with "Failed: ..." and exit code 1.
 * <p>
 * Start: {@code stubs/bin/mongodump --uri=mongodb://127.0.0.1:27017 --db=shop --out=dump}
 */
public class MongoDumpStandIn {

    public static void main(String[] args) {
        Options options = Options.parse(args);
        if (options.has("version")) {
            Options.printVersion("mongodump");
            return;
        }
        try (MongoClient client = MongoClients.create(options.require("uri"))) {
            File out = new File(options.get("out", "dump"));
            List<String> databases = new ArrayList<>();
            if (options.get("db", null) != null) {
                databases.add(options.get("db", null));
            } else {
                client.listDatabaseNames().forEach(name -> {
                    if (!List.of("admin", "config", "local").contains(name)) {
                        databases.add(name);
                    }
                });
            }
            for (String database : databases) {
                for (String collection : client.getDatabase(database).listCollectionNames()) {
                    dump(client, database, collection, out.toPath().resolve(database));
                }
            }
        } catch (Exception e) {
            Options.fail(e);
        }
    }

    private static void dump(MongoClient client, String database, String collection, Path dir) throws IOException {
        Files.createDirectories(dir);
        Path file = dir.resolve(collection + ".bson");
        Options.log("writing " + database + "." + collection + " to " + file);
        long count = 0;
        DocumentCodec codec = new DocumentCodec();
        try (OutputStream out = Files.newOutputStream(file)) {
            for (Document document : client.getDatabase(database).getCollection(collection).find()) {
                RawBsonDocument raw = new RawBsonDocument(document, codec);
                out.write(raw.getByteBuffer().array(), 0, raw.getByteBuffer().limit());
                count++;
            }
        }
        List<Document> indexes = new ArrayList<>();
        client.getDatabase(database).getCollection(collection).listIndexes().forEach(indexes::add);
        // The metadata holds only indexes and collectionName, unlike mongodump's file, which also
        // carries the collection options and uuid.
        Files.writeString(dir.resolve(collection + ".metadata.json"),
                new Document("indexes", indexes).append("collectionName", collection).toJson());
        Options.log("done dumping " + database + "." + collection + " (" + count + " document" + (count == 1 ? "" : "s") + ")");
    }

    /** The --name=value and --flag arguments of a tool's command line. */
    static final class Options {
        private final java.util.Map<String, String> values = new java.util.HashMap<>();
        private final List<String> positional = new ArrayList<>();

        static Options parse(String[] args) {
            Options options = new Options();
            for (String arg : args) {
                if (arg.startsWith("--")) {
                    int eq = arg.indexOf('=');
                    // Only the --name=value and bare --flag forms are read, so a space-separated
                    // value such as --db shop, which the real tools accept, lands in positional
                    // instead.
                    options.values.put(eq < 0 ? arg.substring(2) : arg.substring(2, eq), eq < 0 ? "" : arg.substring(eq + 1));
                } else {
                    options.positional.add(arg);
                }
            }
            return options;
        }

        boolean has(String name) {
            return values.containsKey(name);
        }

        String get(String name, String fallback) {
            return values.getOrDefault(name, fallback);
        }

        String require(String name) {
            String value = values.get(name);
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("--" + name + " is required");
            }
            return value;
        }

        List<String> positional() {
            return positional;
        }

        static void printVersion(String tool) {
            // The version and git lines are fixed here, while mongodump reports the release and
            // commit it was built from.
            System.out.println(tool + " version: 100.9.4");
            System.out.println("git version: stand-in");
            System.out.println("Go version: none (Java stand-in)");
            System.out.println("   os: " + System.getProperty("os.name").toLowerCase());
            System.out.println("   arch: " + System.getProperty("os.arch"));
        }

        static void log(String message) {
            System.out.println(OffsetDateTime.now() + "\t" + message);
        }

        static void fail(Exception e) {
            log("Failed: " + e.getMessage());
            System.out.flush();
            System.exit(1);
        }
    }
}
