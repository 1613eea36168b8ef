/*
 * Has no instances; start only writes an info log line, so each call repeats that line.
 */
package t3.dataman.gui.notifications.push;

import org.pmw.tinylog.Logger;

/**
 * Receives notifications pushed by the team-sharing server. Only started when the
 * PUSH_NOTIFICATIONS feature is enabled; this build has no push channel to listen on.
 */
public final class PushNotificationService {

    private PushNotificationService() {
    }

    public static void start() {
        Logger.info("No push notification channel is configured");
    }
}
