package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;
import t3.utils.swt.UiThread;
import t3.utils.text.editor.SourceEditor;

public class LogExporter {
    
    /**
     * Gives a timestamp with a zone abbreviation, wrapped as "[timestamp] " in each line.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    
    /**
     * Writes the entries of a Data Masking log to a T3 Editor or a {@link BufferedWriter}.
     * The log must not be null.
     *
     * @param log         The log of a data masking session.
     * @param destination The destination of where the log should be written.
     * @param append      true if the contents of the logger should be appended to the log file; otherwise false.
     */
    public static void export(MessageLog log, Object destination, boolean append) {
        // A null log fails fast here, before any destination check.
        Objects.requireNonNull(log, "Data Masking session cannot be null");
        
        // Any other destination is rejected before anything is written or cleared.
        if (!(destination instanceof SourceEditor) && !(destination instanceof BufferedWriter))
            throw new IllegalArgumentException("Destination must be an Editor or a BufferedWriter");
        
        LogExporter.writeEntries(log, destination, append);
    }
    
    /**
     * Writes the entries of the log to the destination and clears the log.
     *
     * @param log         The log of a data masking session.
     * @param destination The {@link SourceEditor} or {@link BufferedWriter} to write the entries to.
     * @param append      true if the contents of the logger should be appended to the log file;
     *                    otherwise false.
     */
    private static void writeEntries(MessageLog log, Object destination, boolean append) {
        // The separator joins editor lines; BufferedWriter.newLine() also uses the platform
        // separator.
        String lineSeparator = System.getProperty("line.separator");
        Queue<LogEntry> logs = log.getEntries();
        // Returns without writing or clearing anything.
        if (logs == null)
            return;
        
        List<String> entries = new ArrayList<>();
        
        // All entries are formatted into strings first, so the clear() below does not change what
        // is written. Example line: "[timestamp]  [WARNING] (Field ID: 7) text", with two spaces
        // because both parts pad.
        for (LogEntry entry : logs) {
            StringBuilder msg = new StringBuilder();
            Date date = entry.getTimestamp();
            msg.append("[").append(dateFormat.format(date)).append("] ");
        
            LogLevel level = entry.getLevel();
            switch (level) {
                case INFO:
                    msg.append(" [INFO] ");
                    break;
                case WARNING:
                    msg.append(" [WARNING] ");
                    break;
                case ERROR:
                    msg.append(" [ERROR] ");
                    break;
                // LOG entries get no level tag.
                default:
            }
            LogMessage messages = entry.getLogs();
            switch (messages.getLogType()) {
                case LOG_WITH_DOC_ID:
                    msg.append("(Document ID: ")
                            .append(messages.getId())
                           .append(") ");
                    break;
                case LOG_WITH_FIELD_ID:
                    msg.append("(Field ID: ")
                           .append(messages.getId())
                           .append(") ");
                    break;
                // Other message types get no ID prefix.
                default:
            }
            msg.append(messages.getMessage());
            entries.add(msg.toString());
        }
        
        try {
            if (destination instanceof SourceEditor) {
                UiThread.execute(() -> {
                    SourceEditor editor = (SourceEditor) destination;
                    String log2 = editor.getText();
                    
                    String logsText = String.join(lineSeparator, entries);
                    // Appends only when append is true and the editor already has non-blank text;
                    // otherwise the editor's text is replaced.
                    if (StringUtils.isNotBlank(log2) && append)
                        logsText = log2 + lineSeparator + logsText;
                    editor.setText(logsText);
                });
            } else if (destination instanceof BufferedWriter) {
                BufferedWriter buffWriter = (BufferedWriter) destination;
                
                // The writer is neither flushed nor closed here; the caller owns it.
                for (CharSequence entry : entries) {
                    buffWriter.append(entry);
                    buffWriter.newLine();
                }
            }
            
            // Reached only without an exception. On failure the whole queue is kept, including
            // entries already written.
            log.clear();
        } catch (Exception e) {
            // The error is logged, not rethrown, so callers cannot tell that the export failed.
            Logger.error(e);
        }
    }
}
