// Stand-in of the install4j runtime API (com.install4j.api, not served on Maven Central).
package com.install4j.api.launcher;

import java.io.IOException;

import com.install4j.api.update.UpdateChecker;

/**
 * Launches an installer application of the installation. The one this build knows is the
 * background update downloader: it reads the update descriptor (-VupdatesUrl=, else the compiler
 * variable) and downloads the entry's file, which schedules the update.
 */
public final class ApplicationLauncher {
    private ApplicationLauncher() {
    }

    /** Told when the launched application ends (with its exit code) or asks its host to shut down. */
    public interface Callback {
        void exited(int exitValue);

        void prepareShutdown();
    }

    /**
     * applicationId only names the thread in this stub. install4j uses it to pick which installer
     * application of the installation to start.
     */
    public static void launchApplication(String applicationId, String[] arguments, boolean blocking, Callback callback)
            throws IOException {
        String url = Variables.getCompilerVariable("sys.updatesUrl");
        for (String argument : arguments) {
            if (argument.startsWith("-VupdatesUrl=")) {
                url = argument.substring("-VupdatesUrl=".length());
            }
        }
        String descriptorUrl = url;
        Runnable downloader = () -> {
            int exit = 0;
            try {
                UpdateChecker.download(descriptorUrl);
            } catch (Exception e) {
                System.err.println("Update download failed: " + e);
                exit = 1;
            }
            if (callback != null) {
                callback.exited(exit);
            }
        };
        if (blocking) {
            downloader.run();
        } else {
            Thread thread = new Thread(downloader, "install4j application " + applicationId);
            thread.setDaemon(true);
            thread.start();
        }
    }
}
