/*
 * Symbol field group: every trimmed text becomes a Symbol, and a Symbol is formatted as its bare
 * text, so no input is rejected.
 */
package t3.utils.docsview.extra.editors.values;

import org.bson.types.Symbol;

import t3.utils.docsview.editors.values.FieldGroup;

/**
 * A symbol is its text.
 */
public class SymbolConverter extends FieldGroup {

    @Override
    protected Object parseValue(String input) {
        return new Symbol(input);
    }

    @Override
    public String format(Object value) {
        return value instanceof Symbol ? ((Symbol) value).getSymbol() : super.format(value);
    }
}
