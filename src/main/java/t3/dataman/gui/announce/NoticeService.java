/*
 * Fetches the notice reply once and parses it into notices. These are filtered by this app's
 * version and licence edition and by the set already shown; each one left is shown as an info
 * notification and the larger set is saved to the preferences. readNotices and select take all
 * their inputs as arguments and never touch the preferences.
 */
package t3.dataman.gui.announce;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.pmw.tinylog.Logger;

import t3.utils.AccessChecker;
import t3.utils.Edition;
import t3.utils.connman.version.ParsedVersion;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationLevel;
import t3.utils.gui.dialogs.notifications.UpdateNotification;
import t3.utils.preferences.AppPreferences;

/**
 * Reads the in-app notices at start from the address that -Dnimbus.noticesUrl names (a file or a
 * loopback URL; none is read without it), a reply {"data": [notice, ...]} or {"error": ...}, and
 * shows once each notice that matches this version and edition, remembering it as shown.
 */
public class NoticeService {
    public static final String URL_PROPERTY = "nimbus.noticesUrl";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void checkNotices() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            return;
        }
        try (InputStream in = new URL(url).openStream()) {
            // A version string that cannot be parsed throws here and ends in the warning below,
            // just like a failed read.
            ParsedVersion version = (ParsedVersion) ParsedVersion.fromString(AccessChecker.getAppInfo().getVersion()).orElseThrow();
            Set<NoticeData> shown = readShown();
            for (Notice notice : select(readNotices(in), version, AccessChecker.getLicense().getEdition(), shown)) {
                NotificationCenter.INSTANCE.show(new UpdateNotification(NotificationLevel.INFO, notice.getTitle(), notice.getMessage(), "OK", () -> {
                }));
            }
            // Runs only after every notification has been passed on; if reading or showing throws,
            // the set is not saved, so notices selected in this run count as unshown at the next
            // start.
            writeShown(shown);
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "The notices could not be read from {}", url);
        }
    }

    /**
     * The notices of the reply; one that cannot be read is left out.
     */
    static List<Notice> readNotices(InputStream in) throws IOException {
        JsonNode json = MAPPER.readTree(in);
        JsonNode error = Outcome.getError(json);
        if (error != null) {
            // An error member fails the whole reply, so none of its notices is shown.
            throw new IOException(error.asText());
        }
        List<Notice> notices = new ArrayList<>();
        JsonNode data = Outcome.getData(json);
        // A missing data member gives an empty list; JsonNode is iterable, so its elements are
        // read one by one.
        for (JsonNode node : data == null ? List.<JsonNode>of() : data) {
            try {
                notices.add(Notice.fromDto(MAPPER.treeToValue(node, NoticeDto.class)));
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Notice left out: {}", node);
            }
        }
        return notices;
    }

    /**
     * The notices that match and were not shown yet; each is added to shown.
     */
    static List<Notice> select(List<Notice> notices, ParsedVersion version, Edition edition, Set<NoticeData> shown) {
        List<Notice> selected = new ArrayList<>();
        for (Notice notice : notices) {
            NoticeData data = new NoticeData();
            data.setUuid(notice.getUuid().toString());
            data.setTitle(notice.getTitle());
            data.setMessage(notice.getMessage());
            // Matching is tested first, so a notice that does not match is never added to shown;
            // Set.add returns false for an entry equal to a stored one, which drops repeats within
            // the reply as well as across starts.
            if (notice.matches(version, edition, false) && shown.add(data)) {
                selected.add(notice);
            }
        }
        return selected;
    }

    private static Set<NoticeData> readShown() throws IOException {
        // Insertion order is kept, so the saved list grows in the order notices were first shown.
        Set<NoticeData> shown = new LinkedHashSet<>();
        String json = AppPreferences.getInstance().getShownNotices();
        if (json != null) {
            for (Map map : MAPPER.readValue(json, Map[].class)) {
                shown.add(NoticeData.fromMap(map));
            }
        }
        return shown;
    }

    private static void writeShown(Set<NoticeData> shown) throws IOException {
        AppPreferences.getInstance().setShownNotices(MAPPER.writeValueAsString(shown.stream().map(NoticeData::toMap).toList()));
        AppPreferences.getInstance().save();
    }
}
