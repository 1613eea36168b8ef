/*
 * Holds two handlers that Install4jHelper's proxy calls: onExit receives the exit code from the
 * runtime's exited call, and onStart runs on its prepareShutdown call.
 */
package t3.utils.install4j;

import java.util.function.Consumer;

/**
 * What runs when an application launched through install4j ends (with its exit code), and when it
 * asks this program to shut down.
 */
public class Callback {
    final Consumer<Integer> onExit;
    final Runnable onStart;

    public Callback(Consumer<Integer> onExit, Runnable onStart) {
        this.onExit = onExit;
        this.onStart = onStart;
    }
}
