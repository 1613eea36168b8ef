/*
 * Unchecked exception that keeps a message and a cause; it is the base of LicenseCard and
 * MaskableField.
 */
package t3.utils.export.masking;

/**
 * A field of a document built from SQL rows whose value could not be had.
 */
public class FieldGroup extends RuntimeException {

    public FieldGroup(String message, Throwable cause) {
        super(message, cause);
    }
}
