/*
 * Holds one histogram bin's total count, distinct-value count and bounds, copied from a
 * BucketRecord or set directly. From these it derives a display midpoint and an average count per
 * distinct value.
 */
package stats.histogram;

import t3.stats.histogram.model.BucketRecord;

public class HistogramBucket {

    public long count;

    public long distinctCount;

    public double minValue;

    public double maxValue;

    public HistogramBucket(BucketRecord record) {
        this.count = record.count;
        this.distinctCount = record.distinctCount;
        this.minValue = record.minValue;
        this.maxValue = record.maxValue;
    }

    public HistogramBucket(){}

    public long getCount() {return this.count;}

    public double getMidpoint() {
        // Both bounds count as whole numbers when each is within 0.01 of its rounded value.
        boolean isIntegral = ((Math.abs(Math.round(this.minValue) - this.minValue) < 0.01) && (Math.abs(Math.round(this.maxValue) - this.maxValue) < 0.01));
        if (isIntegral) {
            long sint = Math.round(this.minValue);
            long auint = Math.round(this.maxValue);
            if ((auint - sint) <= 1) {
                return sint;
            }

            // Truncating integer midpoint: bounds 2 and 7 give 2 + 5/2 = 4, while bounds 3 and 4
            // take the branch above and give 3.
            return sint + ((auint - sint) / 2);
        }

        // Fractional bounds use the plain mean: 2.5 and 3.7 give 3.1.
        return (this.minValue + this.maxValue) / 2.0;
    }

    public double getCountPerDistinct() {
        // A distinct count of zero is treated as one, so 10 values give 10.0.
        return (double)this.count / (double)Math.max(1, this.distinctCount);
    }
}
