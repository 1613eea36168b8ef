package stubs.tools;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

/**
 * Stands in for mongorestore (MongoDB Database Tools), which is not served here. It answers
 * --version in mongorestore's format and, given --uri=URI --db=NAME --dir=DIR, inserts the
 * documents of each DIR/coll.bson (as mongodump writes them) into NAME.coll, logging as
 * mongorestore does; an error ends it with "Failed: ..." and exit code 1.
 * <p>
 * Start: {@code stubs/bin/mongorestore --uri=mongodb://127.0.0.1:27017 --db=shop2 --dir=dump/shop}
 */
public class MongoRestoreStandIn {

    public static void main(String[] args) {
        MongoDumpStandIn.Options options = MongoDumpStandIn.Options.parse(args);
        if (options.has("version")) {
            MongoDumpStandIn.Options.printVersion("mongorestore");
            return;
        }
        try (MongoClient client = MongoClients.create(options.require("uri"))) {
            String database = options.require("db");
            File dir = new File(options.get("dir", options.positional().isEmpty() ? "dump" : options.positional().get(0)));
            // Only the .bson files are read and the .metadata.json beside them is ignored, so no
            // indexes are created, unlike mongorestore, which rebuilds them.
            File[] files = dir.listFiles((d, name) -> name.endsWith(".bson"));
            if (files == null) {
                throw new IOException("don't know what to do with " + dir + ": it is not a folder");
            }
            Arrays.sort(files);
            long restored = 0;
            for (File file : files) {
                restored += restore(client.getDatabase(database).getCollection(file.getName().replaceAll("\\.bson$", "")), database, file);
            }
            MongoDumpStandIn.Options.log(restored + " document(s) restored successfully. 0 document(s) failed to restore.");
        } catch (Exception e) {
            MongoDumpStandIn.Options.fail(e);
        }
    }

    private static long restore(MongoCollection<Document> collection, String database, File file) throws IOException {
        String namespace = database + "." + collection.getNamespace().getCollectionName();
        MongoDumpStandIn.Options.log("restoring " + namespace + " from " + file);
        long count = 0;
        try (InputStream in = Files.newInputStream(file.toPath()); DataInputStream data = new DataInputStream(in)) {
            while (true) {
                byte[] size = new byte[4];
                try {
                    data.readFully(size);
                } catch (EOFException end) {
                    break;
                }
                int length = ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] bytes = Arrays.copyOf(size, length);
                data.readFully(bytes, 4, length - 4);
                // Any insert error, such as a duplicate key, ends the whole run through fail,
                // whereas mongorestore by default logs it, counts it as a failure and goes on.
                collection.insertOne(new DocumentCodec().decode(new RawBsonDocument(bytes).asBsonReader(), DecoderContext.builder().build()));
                count++;
            }
        }
        MongoDumpStandIn.Options.log("finished restoring " + namespace + " (" + count + " document" + (count == 1 ? "" : "s") + ", 0 failures)");
        return count;
    }
}
