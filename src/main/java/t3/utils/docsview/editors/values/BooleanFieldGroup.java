/*
 * Accepts only the words true and false, in any case; anything else returns null, which FieldGroup
 * reports as invalid.
 */
package t3.utils.docsview.editors.values;

/**
 * true or false, in any case.
 */
public class BooleanFieldGroup extends FieldGroup {

    @Override
    protected Object parseValue(String input) {
        if (input.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        return input.equalsIgnoreCase("false") ? Boolean.FALSE : null;
    }
}
