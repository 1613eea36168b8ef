package t3.dataman.mongodb.app;

import java.io.IOException;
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
        arguments = args;
        AccessChecker.setArguments(args);
        AppRunner.run();
    }

    /**
     * Starts a new instance of the program with the same JVM, class path and arguments, and closes
     * this one.
     */
    public static void restart() {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(Studio3TApp.class.getName());
        command.addAll(List.of(arguments));
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            Logger.error(e, "Could not restart");
            return;
        }
        MainWindow.getShell().close();
    }
}
