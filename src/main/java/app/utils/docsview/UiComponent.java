package app.utils.docsview;

/**
 * A view part that runs its updates on the UI thread and reports errors to the user.
 */
public interface UiComponent {

    void asyncExecOnUiThread(Runnable runnable);

    void showErrorDialog(String title, String message, Throwable error);

    default void reportError(String message, Throwable error) {
        showErrorDialog("Error", message, error);
    }
}
