package t3.utils.explain.ui;

/**
 * Errors and information from explain
 *
 */
public class ExplainMessage extends PlannerPlan {
    
    /**
     * The title, on a single line
     */
    private String title;
    
    /**
     * The message text
     */
    private String text;

    /**
     * @param title the title; line breaks are replaced by spaces
     * @param text the message text
     */
    public ExplainMessage(String title, String text) {
        // Only '\n' is replaced, so "a\nb" becomes "a b" while '\r' stays. A null title throws.
        this.title = title.replace('\n', ' ');
        this.text = text;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @return the text
     */
    public String getText() {
        return this.text;
    }
}
