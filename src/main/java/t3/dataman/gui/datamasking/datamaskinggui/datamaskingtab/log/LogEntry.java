/*
 * Holds one log line, made of its level, its creation time and its message. All three fields are
 * final and are set only in the constructor.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.util.Date;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;

class LogEntry {
    private final LogLevel level;
    private final LogMessage logs;
    /**
     * MessageLog sets this to the time the entry was added.
     */
    private final Date timestamp;
    
    LogEntry(LogLevel level, Date timestamp, LogMessage message) {
        this.level = level;
        this.logs = message;
        this.timestamp = timestamp;
    }

    LogLevel getLevel() {
        return level;
    }

    LogMessage getLogs() {
        return logs;
    }

    Date getTimestamp() {
        return timestamp;
    }
}
