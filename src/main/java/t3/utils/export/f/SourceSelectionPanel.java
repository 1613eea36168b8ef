/*
 * Single-method contract: implementers open whatever source is currently selected.
 */
package t3.utils.export.f;

/**
 * A panel that opens the source that the user selected.
 */
public interface SourceSelectionPanel {

    void openSelection();
}
