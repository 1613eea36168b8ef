/*
 * Static helpers over JFace MessageDialog. They cover plain error, warning, information and
 * question boxes; error boxes that log the throwable through tinylog and append its message and
 * stack trace; and button dialogs that return the index of the pressed button. The toggle variant
 * checks AppPreferences first and records a ticked toggle there afterwards, so one key's state is
 * shared by every call that uses it. Several methods are aliases that forward to one another
 * unchanged.
 */
package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.preferences.AppPreferences;

/**
 * The application's message dialogs: errors, warnings, information, questions, and messages with
 * a "do not show again" toggle that is remembered under a key in the preferences.
 */
public final class ErrorDialog {

    private static final String TOGGLE_TEXT = "Do not show this message again";

    private ErrorDialog() {
    }

    /**
     * A message of the given MessageDialog kind with the given buttons; returns the index of the
     * button pressed, or -1 when the dialog is closed otherwise.
     */
    public static int open(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        // With a null image, MessageDialog chooses its icon from the kind. The button ids are the
        // button indexes, which is why open() returns an index.
        return new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons).open();
    }

    /**
     * Like open, with a "do not show again" toggle. Once the user ticked it for this key, the
     * dialog no longer opens and skippedResult is returned at once.
     */
    public static int openWithToggle(Shell shell, String title, String message, int kind, String key,
            String[] buttons, int defaultIndex, int skippedResult) {
        AppPreferences preferences = AppPreferences.getInstance();
        // A ticked toggle skips the dialog entirely, and the caller's skippedResult is returned
        // instead of a button index.
        if (preferences.isDialogToggled(key)) {
            return skippedResult;
        }
        // The toggle starts unticked on every open.
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, title, null, message, kind,
                buttons, defaultIndex, TOGGLE_TEXT, false) {
            // The buttons carry JFace ids (OK is 0, others 256 on); the result is the button's index, as open gives.
            @Override
            protected void buttonPressed(int buttonId) {
                // Stays -1 when no button's data matches the id. With buttons {Yes, No}, pressing
                // No matches at i = 1, so the return code becomes 1.
                int index = -1;
                for (int i = 0; i < buttons.length; i++) {
                    if (Integer.valueOf(buttonId).equals(getButton(i).getData())) {
                        index = i;
                    }
                }
                // super sets the return code to the raw id and closes the dialog, so setReturnCode
                // must come after it to replace the id with the index.
                super.buttonPressed(buttonId);
                setReturnCode(index);
            }
        };
        int result = dialog.open();
        // The toggle is recorded whichever way the dialog was closed, including without a button.
        if (dialog.getToggleState()) {
            preferences.setDialogToggled(key, true);
        }
        return result;
    }

    /**
     * An alias of openWithToggle with the same arguments.
     */
    public static int showOptions(Shell shell, String title, String message, int kind, String key,
            String[] buttons, int defaultIndex, int skippedResult) {
        return openWithToggle(shell, title, message, kind, key, buttons, defaultIndex, skippedResult);
    }

    /**
     * Another alias of openWithToggle with the same arguments.
     */
    public static int openMessage(Shell shell, String title, String message, int kind, String key,
            String[] buttons, int defaultIndex, int skippedResult) {
        return openWithToggle(shell, title, message, kind, key, buttons, defaultIndex, skippedResult);
    }

    public static void show(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    public static void showError(Shell shell, String title, String message) {
        show(shell, title, message);
    }

    public static void show(Shell shell, String title, Throwable error) {
        // Logged with the title as the message before the dialog blocks.
        Logger.error(error, title);
        show(shell, title, describe(error));
    }

    /**
     * The message, then the error's own text and its stack trace.
     */
    public static void show(Shell shell, String title, String message, Throwable error) {
        Logger.error(error, message);
        // For example, the message "Save failed" with an IOException "disk full" gives "Save
        // failed", a blank line, "disk full", a blank line, then the trace.
        show(shell, title, message + "\n\n" + describe(error));
    }

    public static void openError(Shell shell, String title, String message, Throwable error) {
        show(shell, title, message, error);
    }

    public static void info(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static void openInformation(Shell shell, String title, String message) {
        info(shell, title, message);
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    /**
     * A warning whose OK button may be left out (withOk false), so only closing dismisses it.
     */
    public static void showWarningMessage(Shell shell, String title, String message, boolean withOk) {
        // Either way there is a single button at index 0. Only its label changes, to Close when
        // withOk is false.
        String[] buttons = withOk ? new String[] {IDialogConstants.OK_LABEL} : new String[] {IDialogConstants.CLOSE_LABEL};
        open(shell, title, message, MessageDialog.WARNING, buttons, 0);
    }

    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }

    public static boolean openQuestion(Shell shell, String title, String message) {
        return MessageDialog.openQuestion(shell, title, message);
    }

    /**
     * A question whose first button says yesLabel; true when it was pressed.
     */
    public static boolean askYesNo(Shell shell, String title, String message, String yesLabel) {
        // Cancel and closing the dialog (-1) both give false.
        return open(shell, title, message, MessageDialog.QUESTION,
                new String[] {yesLabel, IDialogConstants.CANCEL_LABEL}, 0) == 0;
    }

    public static boolean askOverwrite(Shell shell, String title, String message, String overwriteLabel) {
        // Cancel is the default button (index 1), so pressing Enter does not overwrite; only index
        // 0 returns true.
        return open(shell, title, message, MessageDialog.WARNING,
                new String[] {overwriteLabel, IDialogConstants.CANCEL_LABEL}, 1) == 0;
    }

    private static String describe(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        // Without a message, only the trace is shown; otherwise the message, a blank line, then
        // the trace. The trace's first line already repeats the message.
        return error.getMessage() == null ? trace.toString() : error.getMessage() + "\n\n" + trace;
    }
}
