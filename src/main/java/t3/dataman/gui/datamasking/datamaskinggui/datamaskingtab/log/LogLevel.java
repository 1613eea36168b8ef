/*
 * Severity of a log entry; LOG marks plain, unlabelled entries.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log;

enum LogLevel {
    INFO,
    WARNING,
    ERROR,
    LOG
}
