/*
 * Abstract base of the dialog content panels: it owns one bordered Text, its layout and its error
 * colouring, and keeps the last good value beside the text. Subclasses supply parse and format.
 * setValue formats a value into the text, and applyValue parses the text back and replaces the
 * value only on success. A modify listener restores the original background on every edit, so the
 * error colour lasts only until the next change.
 */
package t3.utils.docsview.editors.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValidatedValue;
import t3.utils.format.IdFormatter;
import t3.utils.gui.ColorFactory;

/**
 * The panel of a value dialog: a text that holds one value as text. applyValue() parses the text;
 * text that does not parse keeps the last value and turns the error colour.
 */
public abstract class ContentEditor {

    protected final Text text;
    protected final IdFormatter formatter;
    private final Color normal;
    private Object value;
    private String errorMessage;

    protected ContentEditor(Composite parent, int style, IdFormatter formatter) {
        this.formatter = formatter;
        text = new Text(parent, SWT.BORDER | style);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 420;
        // Multi-line texts get a 200-pixel height hint; single-line texts keep their natural
        // height.
        data.heightHint = (style & SWT.MULTI) != 0 ? 200 : SWT.DEFAULT;
        text.setLayoutData(data);
        // The background is captured before any error colour is set, so the modify listener can
        // always restore it.
        normal = text.getBackground();
        text.addModifyListener(e -> text.setBackground(normal));
    }

    protected abstract ValidatedValue parse(String input);

    protected abstract String format(Object value);

    public Control getControl() {
        return text;
    }

    public void setValue(Object value) {
        this.value = value;
        // setValue does not parse, so format must cope with whatever value is passed, including
        // null from a dialog's initial value.
        text.setText(format(value));
    }

    public Object getValue() {
        return value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Parses the text into the value; false, with the error colour, when it does not parse. */
    public boolean applyValue() {
        ValidatedValue parsed = parse(text.getText());
        errorMessage = parsed.getErrorMessage();
        if (errorMessage != null) {
            text.setBackground(ColorFactory.getErrorBackground());
            return false;
        }
        // On failure the previous value is left untouched, so getValue keeps returning the last
        // good value.
        value = parsed.getValue();
        return true;
    }
}
