/*
 * Holds one field value or the FieldGroup caught while reading it. toJava returns the value, which
 * is null for an error.
 */
package t3.utils.al.resultdoc;

import t3.utils.export.masking.FieldGroup;
import t3.utils.export.masking.LicenseCard;
import t3.utils.export.masking.MaskableField;

class ScalarValue implements ResultValue {

    private final Object value;
    private final FieldGroup error;

    public ScalarValue(Object value, FieldGroup error) {
        this.value = value;
        this.error = error;
    }

    static ScalarValue ofValue(Object value) {
        return new ScalarValue(value, null);
    }

    static ScalarValue ofError(FieldGroup error) {
        return new ScalarValue(null, error);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public Object toJava() {
        return value;
    }

    @Override
    public boolean hasMapError() {
        // The flags test the error's runtime type. A MaskableField sets the map flag, a
        // LicenseCard sets the list flag, and a null error sets neither.
        return error instanceof MaskableField;
    }

    @Override
    public boolean hasListError() {
        return error instanceof LicenseCard;
    }

}
