package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;

/**
 * In-memory FIFO queue, so export order is insertion order. It grows until clear() is called.
 */
public class MessageLog {
    private final Queue<LogEntry> entries;
    
    public MessageLog() {
        entries = new LinkedList<>();
    }
    
    /**
     * Returns the live queue that the exporter iterates, not a copy.
     */
    Queue<LogEntry> getEntries() {
        return entries;
    }
    
    /**
     * Adds an entry with the level {@link LogLevel#INFO INFO} and the current timestamp.
     * @param message The message to show
     */
    public void logInfo(String message) {
        entries.add(new LogEntry(LogLevel.INFO, new Date(), LogMessage.of(message)));
    }
    
    /**
     * Adds an entry with the level {@link LogLevel#INFO INFO} and the current timestamp.
     * @param message The message to show
     */
    public void logInfo(LogMessage message) {
        entries.add(new LogEntry(LogLevel.INFO, new Date(), message));
    }
    
    /**
     * Adds an entry with the level {@link LogLevel#WARNING WARNING} and the current timestamp.
     * @param message The message to show
     */
    public void logWarning(String message) {
        entries.add(new LogEntry(LogLevel.WARNING, new Date(), LogMessage.of(message)));
    }
    
    /**
     * Adds an entry with the level {@link LogLevel#WARNING WARNING} and the current timestamp.
     * @param message The message to show
     */
    public void logWarning(LogMessage message) {
        entries.add(new LogEntry(LogLevel.WARNING, new Date(), message));
    }
    
    /**
     * Adds an entry with the level {@link LogLevel#ERROR ERROR} and the current timestamp.
     * @param message The message to show
     */
    public void logError(String message) {
        entries.add(new LogEntry(LogLevel.ERROR, new Date(), LogMessage.of(message)));
    }
    
    /**
     * Adds an entry with the level {@link LogLevel#ERROR ERROR} and the current timestamp.
     * @param message The message to show
     */
    public void logError(LogMessage message) {
        entries.add(new LogEntry(LogLevel.ERROR, new Date(), message));
    }
    
    /**
     * Uses level LOG, so the exported line carries no level tag.
     */
    public void logPlain(String message) {
        entries.add(new LogEntry(LogLevel.LOG, new Date(), LogMessage.of(message)));
    }
    
    public void logPlain(LogMessage message) {
        entries.add(new LogEntry(LogLevel.LOG, new Date(), message));
    }
    
    /**
     * Called by the exporter only after a write that threw no exception.
     */
    void clear() {
        entries.clear();
    }
}
