/*
 * info and warn take a title and text, error takes a title and the Throwable itself, and progress
 * takes a single line of status text.
 */
package app.utils.docsview;

/**
 * Where a job reports to the user: progress text, its outcome and its errors. Reports of a job
 * that is no longer active are dropped by the callers.
 */
public interface Notifier {

    boolean isActive(QueryHandle task);

    void info(String title, String message);

    void warn(String title, String message);

    void error(String title, Throwable error);

    void progress(String message);
}
