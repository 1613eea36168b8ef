package t3.utils.export.ui.widgets.cards;

/**
 * The text of a choice card: a title and a description.
 */
public class MaskableField {

    private final String title;
    private final String description;

    public MaskableField(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
