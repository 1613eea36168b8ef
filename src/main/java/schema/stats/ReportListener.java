/*
 * Links a report to the type it describes; when that type's values change, changed redraws the
 * report if it can refresh, and otherwise does nothing.
 */
package schema.stats;

import stats.histogram.TypeStats;

/**
 * Tells a report that the type it describes took new values; a report that is a view refreshes.
 */
public class ReportListener {
    final ReportBuilder report;
    final TypeStats node;

    public ReportListener(ReportBuilder report, TypeStats node) {
        this.report = report;
        this.node = node;
    }

    public void changed() {
        if (report instanceof RefreshableView) {
            ((RefreshableView) report).refresh();
        }
    }
}
