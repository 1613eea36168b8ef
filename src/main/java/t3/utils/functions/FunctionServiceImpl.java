package t3.utils.functions;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.Document;
import org.bson.types.Code;

import t3.utils.connman.ConnectionInfo;
import t3.utils.script.parser.JavaScriptLexer;
import t3.utils.script.parser.JavaScriptParser;
import t3.utils.script.tasks.FunctionTask;
import t3.utils.script.tasks.ListCallback;

/**
 * The stored JavaScript functions of a database: documents {_id: name, value: code} in its
 * system.js collection. A collection name is given as "database.collection". The tasks run one at
 * a time on a worker thread; the callbacks run there too.
 */
public class FunctionServiceImpl implements FunctionService {

    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "FunctionService");
        thread.setDaemon(true);
        return thread;
    });

    private void run(FunctionTask task, Runnable onSuccess, Consumer onError) {
        worker.execute(() -> {
            try {
                task.execute();
            } catch (RuntimeException e) {
                onError.accept(e);
                return;
            }
            onSuccess.run();
        });
    }

    /**
     * Each function's name goes to each with the time of the listing.
     */
    @Override
    public void forEachFunction(ConnectionInfo connection, String collectionName, BiConsumer each, Consumer onError) {
        Date[] timestamp = new Date[1];
        List[] names = new List[1];
        run(new ListIdsTask(this, connection, collectionName, new ListCallback() {
            @Override
            public void setTimestamp(Date date) {
                timestamp[0] = date;
            }

            @Override
            public void setNames(List<String> list) {
                names[0] = list;
            }
        }), () -> names[0].forEach(name -> each.accept(name, timestamp[0])), onError);
    }

    @Override
    public void loadFunction(ConnectionInfo connection, String collectionName, String name, Consumer onSuccess, Consumer onError) {
        Object[] result = new Object[1];
        run(new GetFunctionValueTask(this, connection, collectionName, name, value -> result[0] = value), () -> onSuccess.accept(result[0]), onError);
    }

    @Override
    public void deleteFunctions(ConnectionInfo connection, String collectionName, List names, Consumer onSuccess, Consumer onError) {
        long[] count = new long[1];
        run(new DeleteFunctionsTask(this, connection, collectionName, names, deleted -> count[0] = deleted), () -> onSuccess.accept(count[0]), onError);
    }

    @Override
    public void checkFunctionExists(ConnectionInfo connection, String collectionName, String name, Consumer onSuccess, Consumer onError) {
        Object[] result = new Object[1];
        run(new ExistsFunctionTask(this, connection, collectionName, name, value -> result[0] = value), () -> onSuccess.accept(result[0]), onError);
    }

    @Override
    public void deleteFunctionsThen(ConnectionInfo connection, String collectionName, List names, Runnable onSuccess, Consumer onError) {
        run(new DeleteFunctionsTask(this, connection, collectionName, names, deleted -> {
        }), onSuccess, onError);
    }

    @Override
    public void updateFunctionIf(ConnectionInfo connection, String collectionName, String code, String name, BooleanSupplier overwriteAllowed,
            Consumer onSuccess, Consumer onError) {
        Object[] result = new Object[1];
        run(new FunctionUpdateTask(this, connection, collectionName, code, name, overwriteAllowed, value -> result[0] = value),
                () -> onSuccess.accept(result[0]), onError);
    }

    /**
     * Checks the code's syntax, then writes it under the name. An existing function is replaced
     * only when overwriteAllowed (or no supplier) says so; false means it was left as it was.
     */
    @Override
    public boolean updateFunctionNow(ConnectionInfo connection, String collectionName, String code, String name, BooleanSupplier overwriteAllowed) {
        Set<String> lines = new TreeSet<>();
        JavaScriptParser parser = new JavaScriptParser(new CommonTokenStream(new JavaScriptLexer(CharStreams.fromString(code))));
        parser.removeErrorListeners();
        ParseTreeWalker.DEFAULT.walk(new ErrorLineCollector(this, lines), parser.program());
        if (!lines.isEmpty()) {
            throw new IllegalArgumentException("Syntax error in line " + String.join(", ", lines));
        }
        MongoCollection<Document> collection = getCollection(connection, collectionName);
        boolean exists = collection.find(new Document("_id", name)).first() != null;
        if (exists && overwriteAllowed != null && !overwriteAllowed.getAsBoolean()) {
            return false;
        }
        collection.replaceOne(new Document("_id", name), new Document("_id", name).append("value", new Code(code)), new ReplaceOptions().upsert(true));
        return true;
    }

    /**
     * Gives the function the new name: the copy is written first, then the old one is deleted.
     */
    @Override
    public void renameFunction(ConnectionInfo connection, String collectionName, String name, String newName, BooleanSupplier overwriteAllowed,
            Consumer onSuccess, Consumer onError) {
        Object[] result = new Object[1];
        run(new RenameFunctionTask(this, connection, collectionName, name, newName, overwriteAllowed, value -> result[0] = value),
                () -> onSuccess.accept(result[0]), onError);
    }

    @Override
    public String getStoreName() {
        return "system.js";
    }

    MongoCollection<Document> getCollection(ConnectionInfo connection, String collectionName) {
        int dot = collectionName.indexOf('.');
        return connection.getDatabase(collectionName.substring(0, dot)).getCollection(collectionName.substring(dot + 1));
    }

    /**
     * The code of a function document: its value, a BSON Code or a string.
     */
    String getFunctionText(Document doc) {
        Object value = doc.get("value");
        return value instanceof Code ? ((Code) value).getCode() : String.valueOf(value);
    }
}
