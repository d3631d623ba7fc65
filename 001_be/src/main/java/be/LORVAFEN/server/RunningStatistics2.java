/*
 * Accumulates count, sum and sum of squares so that mean and population standard deviation come
 * out in a single pass. The standard deviation is sqrt(sumSquares/count − mean²); both results are
 * 0 when empty. For example, values 2 and 4 give mean 3, sumSquares 20, 20/2 = 10, and sqrt(10 −
 * 9) = 1.
 */
package be.LORVAFEN.server;

final class RunningStatistics2 {
    private int count;
    private double sumSquares;
    private double sum;
    final AttributeDistributionCollector source;

    RunningStatistics2(AttributeDistributionCollector source2) {
        this.source = source2;
    }

    double getMean() {
        return this.count == 0 ? 0.0d : this.sum / ((double) this.count);
    }

    int getCount() {
        return this.count;
    }

    double getStandardDeviation() {
        double mean = getMean();
        if (this.count == 0) {
            return 0.0d;
        }
        double m = this.sumSquares / ((double) this.count);
        return Math.sqrt(m - (mean * mean));
    }

    void addValue(long value) {
        this.count++;
        this.sum += (double) value;
        this.sumSquares += ((double) value) * ((double) value);
    }
}
