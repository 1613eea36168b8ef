/*
 * Holds a single GraalJS context that loads the TypeScript compiler, a helper script and two
 * declaration files, then serves every later call through it. getInstance creates the engine once,
 * and loading starts on a daemon thread. The started future records success or failure, and
 * createFileLanguageService and the when methods wait on it. All script calls go through the
 * synchronized call method, which shares the instance lock with start, so no call runs while
 * loading is still under way.
 */
package t3.utils.typescript;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.pmw.tinylog.Logger;

/**
 * The TypeScript compiler, from the typescript package on the class path, running in the
 * GraalJS engine. It starts in the background when first asked for; language services are made
 * from it once it runs. A context is used by one thread at a time, so every call is synchronized.
 */
public final class TypeScriptEngine {
	private static final String TYPESCRIPT = "META-INF/resources/webjars/typescript/" + "5.4.5" + "/lib/";
	/**
	 * Created on the first getInstance and kept for the life of the class.
	 */
	private static TypeScriptEngine instance;

	/**
	 * Always completed normally, with true or false and never exceptionally, so waiters see a
	 * failure as false plus lastError.
	 */
	private final CompletableFuture<Boolean> started = new CompletableFuture<>();
	private final AtomicInteger files = new AtomicInteger();
	/**
	 * Volatile because the startup thread and shutdown callbacks write it while other threads read
	 * it.
	 */
	private volatile Throwable lastError;
	private Context context;
	private Value bindings;

	private TypeScriptEngine() {
		Thread thread = new Thread(this::start, "TypeScriptEngineStartup");
		// As a daemon thread it does not keep the JVM alive if startup is still running at exit.
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized TypeScriptEngine getInstance() {
		if (instance == null) {
			instance = new TypeScriptEngine();
		}
		return instance;
	}

	private synchronized void start() {
		try {
			// Turns off GraalVM's warning about running without the optimizing compiler.
			Engine engine = Engine.newBuilder().option("engine.WarnInterpreterOnly", "false").build();
			context = Context.newBuilder("js").engine(engine).build();
			context.eval(Source.newBuilder("js", resource(TYPESCRIPT + "typescript.js"), "typescript.js").build());
			context.eval(Source.newBuilder("js", resource("t3/utils/typescript/service.js"), "service.js").build());
			bindings = context.getBindings("js");
			// addLib and the other functions that call looks up by name come from the helper
			// script, so the declarations can only be added after it has been evaluated.
			bindings.getMember("addLib").execute("lib.es5.d.ts", resource(TYPESCRIPT + "lib.es5.d.ts"));
			bindings.getMember("addLib").execute("shell.d.ts", resource("t3/utils/typescript/shell.d.ts"));
			started.complete(true);
		} catch (IOException | RuntimeException e) {
			lastError = e;
			started.complete(false);
		}
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = TypeScriptEngine.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("Missing resource " + name);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Tells the callback, on the starting thread or at once, whether the engine started.
	 */
	public void whenStarted(Consumer<Boolean> callback) {
		started.thenAccept(callback);
	}

	/**
	 * Closes the engine once it has started, and tells the callback whether that went well.
	 */
	public void whenShutDown(Consumer<Boolean> callback) {
		started.thenAccept(ok -> {
			synchronized (this) {
				try {
					if (context != null) {
						// Closing with true cancels any script still executing; when startup
						// failed before the context was built there is nothing to close.
						context.close(true);
					}
					callback.accept(true);
				} catch (RuntimeException e) {
					lastError = e;
					callback.accept(false);
				}
			}
		});
	}

	/**
	 * Runs one completion, so that the first one the user asks for is quick.
	 */
	public void warmUp() {
		try {
			// Blocks the calling thread until startup ends; a failed start surfaces here as
			// TypeScriptException and is only logged.
			FileLanguageService service = createFileLanguageService();
			service.updateContent("db.warmup.find({}).");
			service.getCompletions("db.warmup.find({}).".length());
			service.dispose();
		} catch (TypeScriptException e) {
			Logger.debug(e, "TypeScript warm-up failed");
		}
	}

	public void finishWarmUp() {
		Logger.debug("TypeScript engine warmed up");
	}

	public Throwable getLastError() {
		return lastError;
	}

	/**
	 * A language service over a new file; waits for the engine to start.
	 */
	public FileLanguageService createFileLanguageService() throws TypeScriptException {
		try {
			if (!started.get()) {
				throw new TypeScriptException("The TypeScript engine did not start", lastError);
			}
			// Names run script1.ts, script2.ts and so on, so every service made by this engine
			// gets its own file.
			String name = "script" + files.incrementAndGet() + ".ts";
			return new FileLanguageService(this, name, call("createService", name));
		} catch (InterruptedException | ExecutionException | RuntimeException e) {
			throw new TypeScriptException("Cannot create a TypeScript language service", e);
		}
	}

	synchronized Value call(String function, Object... arguments) {
		// Looks the function up by name in the global bindings on every call and returns the guest
		// result as a Value.
		return bindings.getMember(function).execute(arguments);
	}
}
