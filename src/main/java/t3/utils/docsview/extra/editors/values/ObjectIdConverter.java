/*
 * ObjectId field group that strips an optional ObjectId(...) wrapper before handing the hex text
 * to the ObjectId constructor, and formats values back in wrapper form.
 */
package t3.utils.docsview.extra.editors.values;

import org.bson.types.ObjectId;

import t3.utils.docsview.editors.values.FieldGroup;

/**
 * An ObjectId as 24 hex digits, also inside ObjectId("...").
 */
public class ObjectIdConverter extends FieldGroup {

    @Override
    protected Object parseValue(String input) {
        String text = input;
        if (text.startsWith("ObjectId(") && text.endsWith(")")) {
            // 9 is the length of ObjectId(; bad hex makes the ObjectId constructor throw, which
            // FieldGroup reports as invalid.
            text = text.substring(9, text.length() - 1).replace("\"", "").trim();
        }
        return new ObjectId(text);
    }

    @Override
    public String format(Object value) {
        return value instanceof ObjectId ? "ObjectId(\"" + ((ObjectId) value).toHexString() + "\")" : super.format(value);
    }
}
