/*
 * Two separate requests: choose a table, or reset the current one.
 */
package t3.utils.export.i;

/**
 * Chooses or resets the source table of an import.
 */
public interface DocumentTreeController {

    void chooseTable();

    void resetTable();
}
