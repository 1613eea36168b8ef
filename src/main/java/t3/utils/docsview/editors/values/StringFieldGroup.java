/*
 * Overrides parse itself, so neither trimming nor the null-is-invalid rule applies: null becomes
 * the empty string and every input is valid.
 */
package t3.utils.docsview.editors.values;

import t3.utils.docsview.editors.ValidatedValue;

/**
 * Any text is a string, kept as typed.
 */
public class StringFieldGroup extends FieldGroup {

    @Override
    public ValidatedValue parse(String input) {
        return new ValidatedValue(input == null ? "" : input, null);
    }

    @Override
    protected Object parseValue(String input) {
        return input;
    }
}
