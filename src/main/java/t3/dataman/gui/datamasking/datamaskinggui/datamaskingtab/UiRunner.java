/*
 * One method, so a lambda or method reference can implement it.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Runs work on the UI thread and returns when it is done.
 */
public interface UiRunner {

    void run(Runnable runnable);
}
