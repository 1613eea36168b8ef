/*
 * Base of a unit of work that DocumentUpdateController schedules; execute does the work, and
 * getDelay defaults to running at once.
 */
package app.utils.docsview;

/**
 * A job that DocumentUpdateController runs on its worker pool, after getDelay() milliseconds.
 */
abstract class AbstractJob {

    final DocumentUpdateController controller;

    AbstractJob(DocumentUpdateController controller) {
        this.controller = controller;
    }

    public abstract void execute();

    public long getDelay() {
        return 0;
    }
}
