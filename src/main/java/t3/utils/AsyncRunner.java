/*
 * Attaches a success and a failure callback to a future, so callers need not unwrap its exceptions
 * themselves.
 */
package t3.utils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

/**
 * Runs one of two callbacks when a future completes, on the thread that completes it.
 */
public final class AsyncRunner {

    private AsyncRunner() {
    }

    public static <T> void onComplete(CompletableFuture<T> future, Consumer<? super T> onSuccess, Consumer<Throwable> onFailure) {
        // If the future has already completed, whenComplete runs the callback at once on the
        // calling thread.
        future.whenComplete((value, error) -> {
            if (error == null) {
                onSuccess.accept(value);
            } else {
                // Unwrapping CompletionException hands onFailure the exception that was thrown.
                // For example, a stage throwing an IOException reaches onFailure as that
                // IOException.
                onFailure.accept(error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
            }
        });
    }
}
