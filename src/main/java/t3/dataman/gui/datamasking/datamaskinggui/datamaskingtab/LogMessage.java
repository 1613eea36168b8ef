/*
 * Holds one log entry's text and, depending on the factory used, a document id, a field id or no
 * id; the LogType tells a reader which meaning getId() has.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The text of a masking log entry, with the id of the document or field it is about, if any.
 */
public class LogMessage {

    public enum LogType {
        LOG,
        LOG_WITH_DOC_ID,
        LOG_WITH_FIELD_ID
    }

    private final String message;
    private final String id;
    /**
     * LOG comes from of(message), whose id is always null; LOG_WITH_DOC_ID comes from of(message,
     * docId) and LOG_WITH_FIELD_ID from forField.
     */
    private final LogType logType;

    private LogMessage(String message, String id, LogType logType) {
        this.message = message;
        this.id = id;
        this.logType = logType;
    }

    public static LogMessage of(String message) {
        return new LogMessage(message, null, LogType.LOG);
    }

    public static LogMessage of(String message, String docId) {
        return new LogMessage(message, docId, LogType.LOG_WITH_DOC_ID);
    }

    public static LogMessage forField(String message, String fieldId) {
        return new LogMessage(message, fieldId, LogType.LOG_WITH_FIELD_ID);
    }

    public LogType getLogType() {
        return logType;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
