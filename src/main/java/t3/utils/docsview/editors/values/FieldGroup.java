/*
 * Abstract parser and formatter for one value type, shared by cell editors and dialog panels.
 * parse trims the input and calls the subclass's parseValue, folding both a null result and a
 * runtime exception into an invalid ValidatedValue. attach registers a modify listener that runs
 * the onChange callback on each edit. deactivate runs it once more while the attached text is
 * still alive.
 */
package t3.utils.docsview.editors.values;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValidatedValue;

/**
 * Parses the text of one value type and formats values of that type as text. Attached to a Text,
 * it runs the change callback on every edit so the editor can show whether the text parses.
 */
public abstract class FieldGroup {

    private String invalidMessage = "Invalid value";
    private Runnable onChange;
    private Text text;
    private final ModifyListener listener = e -> {
        if (onChange != null) {
            onChange.run();
        }
    };

    /** The value of the text; an unparsable text gives a null value and an error message. */
    public ValidatedValue parse(String input) {
        try {
            // Null input is treated as empty before trimming, so parseValue always receives a
            // non-null trimmed string.
            Object value = parseValue(input == null ? "" : input.trim());
            return value == null ? invalid(null) : new ValidatedValue(value, null);
        } catch (RuntimeException e) {
            return invalid(e.getMessage());
        }
    }

    private ValidatedValue invalid(String reason) {
        // For example, an exception message "For input string: x" becomes "For input string: x.
        // Invalid value"; a null result or a message-less exception gives invalidMessage alone.
        return new ValidatedValue(null, reason == null ? invalidMessage : reason + ". " + invalidMessage);
    }

    /** The value of the text, or null or an exception when it does not parse. */
    protected abstract Object parseValue(String input);

    public String format(Object value) {
        return value == null ? "" : value.toString();
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    public void attach(Text text) {
        this.text = text;
        text.addModifyListener(listener);
    }

    public void deactivate() {
        if (text != null && !text.isDisposed() && onChange != null) {
            onChange.run();
        }
    }
}
