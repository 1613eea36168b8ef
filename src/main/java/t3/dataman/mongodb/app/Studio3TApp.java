/*
 * Starts the program and can relaunch it. main records the start time and arguments, passes the
 * arguments to AccessChecker and runs AppRunner until it returns. restart rebuilds the launch
 * command from the running JVM and the saved arguments, spawns the new process and then closes the
 * main window.
 */
package t3.dataman.mongodb.app;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.dataman.gui.MainWindow;
import t3.utils.AccessChecker;

/**
 * The program's entry point.
 */
public class Studio3TApp {
    /** When the program started, for the startup time in the log. */
    public static long startTimeMillis;

    private static String[] arguments = new String[0];

    public static void main(String[] args) {
        startTimeMillis = System.currentTimeMillis();
        // Kept so restart can pass the same arguments to the new process; before main runs it
        // stays an empty array.
        arguments = args;
        AccessChecker.setArguments(args);
        AppRunner.run();
        // Background threads of the run (caches, timers) are not daemons; the program ends here.
        System.exit(0);
    }

    /**
     * Starts a new instance of the program with the same JVM, class path and arguments, and closes
     * this one.
     */
    public static void restart() {
        List<String> command = new ArrayList<>();
        // Uses the java launcher in the running JVM's home rather than whichever java is on the
        // PATH.
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        // Carries over the JVM options this process was started with, such as -Xmx or -D
        // properties.
        command.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(classPath());
        command.add(Studio3TApp.class.getName());
        command.addAll(List.of(arguments));
        try {
            // inheritIO makes the new process share this one's console.
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            Logger.error(e, "Could not restart");
            // Returns before the window is closed, so a failed launch leaves the running program
            // open.
            return;
        }
        MainWindow.getShell().close();
    }

    /**
     * The class path the program was loaded from: its class loader's when that is a URL class
     * loader (as when Maven starts it), otherwise the JVM's.
     */
    private static String classPath() {
        if (Studio3TApp.class.getClassLoader() instanceof URLClassLoader loader) {
            List<String> entries = new ArrayList<>();
            for (URL url : loader.getURLs()) {
                try {
                    entries.add(Paths.get(url.toURI()).toString());
                } catch (URISyntaxException e) {
                    // A URL that is not a valid URI falls back to its raw path, which may still
                    // hold percent-escapes such as %20.
                    entries.add(url.getPath());
                }
            }
            return String.join(File.pathSeparator, entries);
        }
        return System.getProperty("java.class.path");
    }
}
