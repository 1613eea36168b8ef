/*
 * Unchecked FieldGroup subclass that keeps only a message and a cause.
 */
package t3.utils.export.masking;

/**
 * A list field (the rows of a join) that could not be read.
 */
public class LicenseCard extends FieldGroup {

    public LicenseCard(String message, Throwable cause) {
        super(message, cause);
    }
}
