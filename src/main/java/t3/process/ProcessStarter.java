/*
 * Launches a command list through ProcessBuilder and wraps the live process in a RunningProcess,
 * labelled with the space-joined command line. Any IOException from the launch becomes a
 * ProcessStartException.
 */
package t3.process;

import java.io.IOException;
import java.util.List;

/**
 * Starts an external program (e.g. one of the MongoDB Database Tools) with its arguments; its
 * error output is merged into its standard output.
 */
public class ProcessStarter {

    private final List<String> command;

    public ProcessStarter(List<String> command) {
        this.command = command;
    }

    public RunningProcess start() throws ProcessStartException {
        try {
            // The same space-joined string is what RunningProcess.describe() later returns and
            // what the error message below shows.
            return new RunningProcess(new ProcessBuilder(command).redirectErrorStream(true).start(), String.join(" ", command));
        } catch (IOException e) {
            throw new ProcessStartException("Could not start " + String.join(" ", command) + ": " + e.getMessage(), e);
        }
    }
}
