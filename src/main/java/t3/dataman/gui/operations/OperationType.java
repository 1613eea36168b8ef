/*
 * Names the kinds of operation. Their constant names are what DataOperation.toMap writes and
 * deserialize reads back, while description holds a display label.
 */
package t3.dataman.gui.operations;

public enum OperationType {

    ADD("Add"),
    CHANGE_TYPE("Change type"),
    INSERT_RELATIONSHIP("Insert relationship"),
    EXTRACT_ARRAY("Extract array"),
    UNWIND("Unwind");

    public final String description;

    OperationType(String value) {
        this.description = value;
    }

}
