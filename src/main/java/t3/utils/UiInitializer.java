/*
 * Installs one JFace-wide handler so exceptions escaping any Window's event loop reach the
 * ExceptionReporter singleton.
 */
package t3.utils;

import org.eclipse.jface.window.Window;

import t3.common.errors.reporting.ExceptionReporter;

/**
 * UI-wide setup done once before the main window's contents are built: errors thrown in JFace
 * windows' event loops go to the ExceptionReporter.
 */
public final class UiInitializer {

    private UiInitializer() {
    }

    public static void initialize() {
        // The handler is static for all windows, so a later setExceptionHandler call replaces this
        // one.
        Window.setExceptionHandler(ExceptionReporter.getInstance()::handleCaughtException);
    }
}
