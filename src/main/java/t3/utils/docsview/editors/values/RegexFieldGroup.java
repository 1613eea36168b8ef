/*
 * Regex field group that splits /pattern/options at the last slash and checks the pattern with
 * Java's regex engine before building a BsonRegularExpression.
 */
package t3.utils.docsview.editors.values;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;

/**
 * A regular expression as /pattern/options; a text without slashes is the pattern alone.
 */
public class RegexFieldGroup extends FieldGroup {

    @Override
    protected Object parseValue(String input) {
        String pattern = input;
        String options = "";
        int end = input.lastIndexOf('/');
        // For example, /a\/b/i splits at the last slash into pattern a\/b and options i. A lone
        // "/" or text without a leading slash is all pattern, with no options.
        if (input.startsWith("/") && end > 0) {
            pattern = input.substring(1, end);
            options = input.substring(end + 1);
        }
        // Compile throws for patterns Java rejects, which FieldGroup turns into an error; the
        // options are not checked.
        Pattern.compile(pattern);
        return new BsonRegularExpression(pattern, options);
    }

    @Override
    public String format(Object value) {
        if (value instanceof BsonRegularExpression) {
            BsonRegularExpression regex = (BsonRegularExpression) value;
            return "/" + regex.getPattern() + "/" + regex.getOptions();
        }
        return value instanceof Pattern ? "/" + ((Pattern) value).pattern() + "/" : super.format(value);
    }
}
