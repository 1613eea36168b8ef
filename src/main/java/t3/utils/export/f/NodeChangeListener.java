/*
 * Single-method callback: implementers receive the ImportNode whose data changed.
 */
package t3.utils.export.f;

/**
 * Told when the user renamed a node of the import target tree.
 */
public interface NodeChangeListener {

    void nodeDataChanged(ImportNode node);
}
