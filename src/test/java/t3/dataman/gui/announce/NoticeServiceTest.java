/*
 * Unit tests for notices that need no display. They cover VersionConstraintParser's forms,
 * readNotices on a JSON stream, and select, which filters by version and edition and skips notices
 * already in the shown set.
 */
package t3.dataman.gui.announce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import t3.utils.Edition;
import t3.utils.connman.version.ParsedVersion;

class NoticeServiceTest {

    private static ParsedVersion v(String text) {
        return (ParsedVersion) ParsedVersion.fromString(text).orElseThrow();
    }

    private static List<Notice> read(String json) throws IOException {
        return NoticeService.readNotices(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void versionConstraints() {
        // "<" and ">" are strict, so 2024.2 matches neither bound of 2024.2. A "from-to" range
        // includes 2024.3 but not 2024.3.1. A bare version matches its patch releases, so 2024.2
        // matches 2024.2.5. Surrounding spaces are accepted, while three range parts or a bound
        // that is not a version throw.
        assertTrue(VersionConstraintParser.parse(" <2024.2 ").matches(v("2024.1.9")));
        assertFalse(VersionConstraintParser.parse("<2024.2").matches(v("2024.2")));
        assertTrue(VersionConstraintParser.parse(">2024.2").matches(v("2024.2.1")));
        assertFalse(VersionConstraintParser.parse(">2024.2").matches(v("2024.2")));
        assertTrue(VersionConstraintParser.parse("2024.1-2024.3").matches(v("2024.3")));
        assertFalse(VersionConstraintParser.parse("2024.1-2024.3").matches(v("2024.3.1")));
        assertTrue(VersionConstraintParser.parse("2024.2").matches(v("2024.2.5")));
        assertThrows(IllegalArgumentException.class, () -> VersionConstraintParser.parse("1-2-3"));
        assertThrows(IllegalArgumentException.class, () -> VersionConstraintParser.parse("<x"));
    }

    @Test
    void aMatchingNoticeIsShownOnce() throws IOException {
        // Three entries: Hello for enterprise above 2024.1, Old for any edition below 2024.1, and
        // Bad with a messageId that is not a UUID and no versions.
        String json = "{\"data\": ["
                + "{\"messageId\": \"0b6f3c1e-8a57-4c51-9d6f-6f0e8f1d2a10\", \"title\": \"Hello\", \"message\": \"m\", \"editions\": [\"enterprise\"], \"versions\": [\">2024.1\"]},"
                + "{\"messageId\": \"1b6f3c1e-8a57-4c51-9d6f-6f0e8f1d2a10\", \"title\": \"Old\", \"message\": \"m\", \"editions\": [], \"versions\": [\"<2024.1\"]},"
                + "{\"messageId\": \"not-a-uuid\", \"title\": \"Bad\", \"message\": \"m\", \"editions\": []}]}";
        List<Notice> notices = read(json);
        // Only two of the three entries come back as notices.
        assertEquals(2, notices.size());
        Set<NoticeData> shown = new HashSet<>();
        // select adds what it returns to shown, so the second call with the same set returns
        // nothing. With PRO, Hello fails on edition and Old fails on version, since 2024.2 is not
        // below 2024.1.
        List<Notice> first = NoticeService.select(notices, v("2024.2"), Edition.ENTERPRISE, shown);
        assertEquals(List.of("Hello"), first.stream().map(Notice::getTitle).toList());
        assertTrue(NoticeService.select(notices, v("2024.2"), Edition.ENTERPRISE, shown).isEmpty());
        assertTrue(NoticeService.select(notices, v("2024.2"), Edition.PRO, new HashSet<>()).isEmpty());
    }

    @Test
    void anErrorReplyFails() {
        // A reply carrying an error field fails with IOException instead of returning an empty
        // list.
        assertThrows(IOException.class, () -> read("{\"error\": \"unavailable\"}"));
    }
}
