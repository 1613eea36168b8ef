package t3.utils.export.f;

/**
 * A list of items whose selected item can be opened (e.g. on double-click).
 */
public interface ItemListPanel {

    void openItem();
}
