/*
 * Two separate events: one picks a connection, the other drops it.
 */
package t3.utils.export.i;

/**
 * Picks or clears the source connection of an import.
 */
public interface ConnectionFieldListener {

    void onSelectConnection();

    void onClearConnection();
}
