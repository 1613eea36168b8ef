/*
 * Routes each value to the LicenseSummary of its TypeStats, creating and attaching one on first
 * use. Once more than 1000 values have been submitted since the last flush, it flushes every
 * summary created so far.
 */
package stats.histogram;

import java.util.ArrayList;
import java.util.List;

public class ValueBatcher {

    private static final int BATCH_SIZE = 1000;

    private final List<LicenseSummary> pending = new ArrayList<>();

    private int pendingCount = 0;


    public void flush() {

        // Summaries are flushed in parallel. The list is kept, so each summary is flushed again on
        // later rounds.
        pending.parallelStream()
                .forEach(gwuo -> gwuo.flush());

        pendingCount = 0;
    }


    public void submit(TypeStats i, Object value) {

        LicenseSummary gwuo = (LicenseSummary)i.getLicenseSummary();
        if (gwuo == null) {
            gwuo = createBucket(i);
            i.attachSummary(gwuo);
        }

        gwuo.record(value);

        pendingCount ++;
        // The check is strictly greater, so the 1001st submission triggers the flush.
        if (pendingCount > BATCH_SIZE) {
            flush();
        }
    }


    private LicenseSummary createBucket(TypeStats i) {
        LicenseSummary gwuo = new LicenseSummary(this, i);
        pending.add(gwuo);
        return gwuo;
    }
}
