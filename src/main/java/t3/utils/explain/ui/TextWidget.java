package t3.utils.explain.ui;

import t3.utils.explain.ui.text.TextWidgetBase;

/**
 * a widget that only holds a text
 *
 */
public class TextWidget extends TextWidgetBase {
    /**
     * text displayed in this widget
     */
    private String text = null;

    public TextWidget() {
        // Passes null to the base constructor. The text lives only in this field.
        super(null);
    }

    /**
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    /**
     * @param text the text to set
     */
    @Override
    public void setText(String text) {
        this.text = text;
    }
}
