package app.utils.docsview;

/**
 * The kind of a background task; TaskManager.cancelByType cancels every task of one kind.
 */
public enum TaskType {
    QUERY, COPY, IMPORT, EXPORT, DUMP, RESTORE, SQL_IMPORT, SCRIPT, OTHER
}
