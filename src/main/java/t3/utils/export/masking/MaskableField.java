/*
 * Unchecked FieldGroup subclass, separate from the formatoptions class of the same simple name.
 */
package t3.utils.export.masking;

/**
 * A column value that could not be written as its field's type.
 */
public class MaskableField extends FieldGroup {

    public MaskableField(String message, Throwable cause) {
        super(message, cause);
    }
}
