/*
 * Chooses whether ConnectionPanel shows a collection after the database.
 */
package t3.dataman.gui;

/**
 * What a tab's connection panel names: a database or a collection of a connection.
 */
public enum ConnectionKind {
    DATABASE,
    COLLECTION
}
