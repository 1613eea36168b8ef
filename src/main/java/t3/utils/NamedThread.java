/*
 * A Thread that takes its name along with its task. Daemon status is not set here, so it follows
 * the creating thread, and the caller must still start it.
 */
package t3.utils;

/**
 * A daemon-less worker thread that carries a readable name in thread dumps and logs.
 */
public class NamedThread extends Thread {

    public NamedThread(Runnable task, String name) {
        super(task, name);
    }
}
