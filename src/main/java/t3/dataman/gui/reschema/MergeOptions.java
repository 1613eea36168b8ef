/*
 * Mutable holder of a unit's filter, limit and placement, starting at an empty filter, a limit of
 * 100 and SUB_DOCUMENT; toString summarises the three for display.
 */
package t3.dataman.gui.reschema;

/**
 * The options of a reschema unit: which source documents it reads (filter, limit) and how the
 * documents merged from another collection are placed.
 */
public class MergeOptions {

    /**
     * The order of the constants matters: OptionsPage indexes its allowed flags by ordinal, in the
     * order property, unwind, sub-document.
     */
    public enum Placement {
        PROPERTY("As a property (first match)"),
        UNWIND("One document per match (unwind)"),
        SUB_DOCUMENT("As an array of sub-documents");

        private final String text;

        Placement(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private DocumentFilter filter = new DocumentFilter("");
    private int limit = 100;
    private Placement placement = Placement.SUB_DOCUMENT;

    public DocumentFilter getFilter() {
        return filter;
    }

    public void setFilter(DocumentFilter filter) {
        this.filter = filter;
    }

    /**
     * The number of source documents to read; 0 for all.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    @Override
    public String toString() {
        // E.g. an empty filter, limit 0 and SUB_DOCUMENT give "filter {}, limit none, merged as an
        // array of sub-documents".
        return "filter " + (filter.getJson().isEmpty() ? "{}" : filter.getJson()) + ", limit " + (limit == 0 ? "none" : limit)
                + ", merged " + placement.getText().toLowerCase();
    }
}
