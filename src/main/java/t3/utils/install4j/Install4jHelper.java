package t3.utils.install4j;

import java.io.IOException;
import java.util.List;

/**
 * The calls the updater makes into the install4j runtime. This build is not packaged with
 * install4j, so there are no compiler variables, no update descriptor and no downloader: those
 * calls fail with an IOException, and no update is ever scheduled.
 */
public final class Install4jHelper {

    private Install4jHelper() {
    }

    public static String getCompilerVariable(String name) throws IOException {
        throw new IOException("The install4j runtime is not available: no compiler variable " + name);
    }

    public static UpdateDescriptorEntry getPossibleUpdateEntry(String updatesUrl) throws IOException, UserCanceledException {
        throw new IOException("The install4j runtime is not available: cannot read " + updatesUrl);
    }

    public static boolean isUpdateScheduled() {
        return false;
    }

    public static void launchApplication(String applicationId, String[] args, boolean background, Callback callback)
            throws IOException {
        throw new IOException("The install4j runtime is not available: cannot launch application " + applicationId);
    }

    /**
     * Runs the update that a download scheduled; with none scheduled there is nothing to run.
     */
    public static void executeScheduledUpdate(List<String> args, boolean restart, Runnable beforeExit) {
    }
}
