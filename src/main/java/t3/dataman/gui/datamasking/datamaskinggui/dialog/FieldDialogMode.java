/*
 * Each constant carries the text FieldDialog uses as its window title.
 */
package t3.dataman.gui.datamasking.datamaskinggui.dialog;

/**
 * What the field dialog is opened for.
 */
public enum FieldDialogMode {
    ADD_CHILD("Add child field");

    private final String title;

    FieldDialogMode(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
