package t3.utils.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;

class FunctionServiceTest {
    private static final String STORE = "shop.system.js";
    private MongoServer server;
    private ConnectionInfo connection;
    /**
     * JUnit's default per-method lifecycle gives every test its own service instance.
     */
    private final FunctionService service = new FunctionServiceImpl();

    @BeforeEach
    void start() {
        server = MongoStandIn.start();
        connection = new ConnectionInfo(new ConnectionTarget("test", MongoStandIn.uri(server)));
    }

    @AfterEach
    void stop() {
        // The connection is closed before the server it points to is shut down.
        connection.close();
        server.shutdownNow();
    }

    @Test
    void savedFunctionIsListedLoadedRenamedAndDeleted() throws Exception {
        assertEquals(true, await((ok, err) -> service.updateFunction(connection, STORE, "function (a) { return a * 2; }", "twice", ok, err)));
        assertEquals(List.of("twice"), names());
        assertEquals("function (a) { return a * 2; }", await((ok, err) -> service.loadFunction(connection, STORE, "twice", ok, err)));

        assertEquals(true, await((ok, err) -> service.renameFunction(connection, STORE, "twice", "double", () -> true, ok, err)));
        assertEquals(List.of("double"), names());
        // Renaming a function to its own name succeeds and keeps the listing unchanged, even with
        // a null confirmation supplier.
        assertEquals(true, await((ok, err) -> service.renameFunction(connection, STORE, "double", "double", null, ok, err)));
        assertEquals(List.of("double"), names());

        // Deletion reports completion with no value, so the callback is wrapped to complete the
        // future with null.
        await((ok, err) -> service.deleteFunction(connection, STORE, "double", () -> ok.accept(null), err));
        assertEquals(List.of(), names());
    }

    @Test
    void saveRefusesSyntaxErrorsAndKeepsWhatTheUserDeclinesToOverwrite() throws Exception {
        Object error = await((ok, err) -> service.updateFunction(connection, STORE, "function () {\n  var s = 'open;\n}\n", "broken", ok, ok));
        assertEquals("Syntax error in line 2", ((Throwable) error).getMessage());
        error = await((ok, err) -> service.updateFunction(connection, STORE, "function () { return 1; }\n/* never closed", "unclosed", ok, ok));
        assertEquals("Syntax error in line 2", ((Throwable) error).getMessage());
        assertEquals(List.of(), names());

        await((ok, err) -> service.updateFunction(connection, STORE, "function () { return 1; }", "one", ok, err));
        await((ok, err) -> service.updateFunction(connection, STORE, "function () { return 2; }", "two", ok, err));
        // With the overwrite confirmation answering false, the save reports false and "one" keeps
        // its first body, as the load below shows.
        assertEquals(false, await((ok, err) -> service.updateFunctionIf(connection, STORE, "function () { return 3; }", "one", () -> false, ok, err)));
        assertEquals(false, await((ok, err) -> service.renameFunction(connection, STORE, "two", "one", () -> false, ok, err)));
        assertEquals("function () { return 1; }", await((ok, err) -> service.loadFunction(connection, STORE, "one", ok, err)));
        assertEquals(List.of("one", "two"), names());

        // a '/' where a value may start begins a regular expression; after a name or ')' it divides
        for (String code : List.of("function d(s) { return /\\d+/.test(s); }", "function r(s) { return s.replace(/[/*]/g, ''); }",
                "function p(s) { return /[(]/.test(s); }", "function h(a) { return f(a / 2) + 1 / 2; }",
                "function k(a) { return f(g(a) / 2) + 1 / 2; }")) {
            assertEquals(true, await((ok, err) -> service.updateFunction(connection, STORE, code, "valid", ok, err)), code);
        }
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        CompletableFuture<Object> done = new CompletableFuture<>();
        // Names arrive one per callback; the done future is completed but never awaited.
        service.forEachFunction(connection, STORE, (name, time) -> names.add((String) name), done::complete);
        // the listing is in when a later task on the same worker has run
        await((ok, err) -> service.checkFunctionExists(connection, STORE, "", ok, err));
        return names;
    }

    private Object await(BiConsumer<java.util.function.Consumer<Object>, java.util.function.Consumer<Object>> call) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // A failure completes the future exceptionally, so get throws ExecutionException; no
        // callback within 10 seconds gives TimeoutException.
        call.accept(result::complete, e -> result.completeExceptionally((Throwable) e));
        return result.get(10, TimeUnit.SECONDS);
    }
}
