/*
 * The two paths that MergeOptionsPage branches on for its next and previous pages.
 */
package t3.dataman.gui.reschema.merge;

/**
 * The path through the change/merge source wizards.
 */
public enum MergeMode {
    CHANGE_SOURCE,
    MERGE
}
