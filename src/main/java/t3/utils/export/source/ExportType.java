package t3.utils.export.source;

/**
 * The kinds of export source, as their maps name them under "type".
 */
public enum ExportType {
    CONNECTION, DATABASE
}
