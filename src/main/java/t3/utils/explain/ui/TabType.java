package t3.utils.explain.ui;

/**
 * enumerates which multi-tab the view is situated on
 *
 */
public enum TabType {
    /**
     * getTabName gives the display label. ExplainView only branches on QUERY_PROFILER.
     */
    COLLECTION_TAB_BASE("Collection tab base"),
    RESULT_VIEW("Result view"),
    SQL_TAB("SQL tab"),
    AGGREGATION_TAB("Aggregate tab"),
    QUERY_PROFILER("Query profiler tab");
    
    /**
     * the name of the tab
     */
    private final String tabName;
    
    /**
     * @param tabName what the tab represents
     */
    private TabType(String tabName) {
        this.tabName = tabName;
    }
    
    /**
     * @return the name of the tab
     */
    public String getTabName() {
        return this.tabName;
    }
}
