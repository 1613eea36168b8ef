package t3.utils.typescript;

import java.util.function.Consumer;

/**
 * The engine behind TypeScript completions. This build bundles no engine, so it never starts:
 * start callbacks are told so, with the reason in getLastError().
 */
public final class TypeScriptEngine {
    private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

    private final Throwable lastError = new IllegalStateException("No TypeScript engine is available in this build");

    private TypeScriptEngine() {
    }

    public static TypeScriptEngine getInstance() {
        return INSTANCE;
    }

    public void whenStarted(Consumer<Boolean> callback) {
        callback.accept(false);
    }

    public void whenShutDown(Consumer<Boolean> callback) {
        callback.accept(true);
    }

    public void warmUp() {
        throw new IllegalStateException("The TypeScript engine is not running");
    }

    public void finishWarmUp() {
        throw new IllegalStateException("The TypeScript engine is not running");
    }

    public Throwable getLastError() {
        return lastError;
    }
}
