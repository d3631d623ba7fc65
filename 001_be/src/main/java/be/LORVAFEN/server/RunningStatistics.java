package be.LORVAFEN.server;

/**
 * This class keeps track of several statistical variables.
 *
 */
final class RunningStatistics {
    
    /**
     * Owner.
     */
    final StatisticsOwner owner;

    /**
     * Constructor.
     * @param owner the owner of these statistics.
     */
    RunningStatistics(StatisticsOwner owner) {
        super();
        this.owner = owner;
    }

    /**
     * Number of samples.
     */
    private int count;
    
    /**
     * Sum of the measurements.
     */
    private double sum;
    
    /**
     * Sum of the square of the measurements.
     */
    private double sumOfSquares;
    
    /**
     * Returns the average.
     * @return the average.
     */
    double getMean() {
        // With no samples this gives NaN, since the division is 0.0/0.
        return sum/count;
    }
    
    /**
     * Returns the count.
     * @return the count.
     */
    int getCount() {
        return count;
    }
    
    /**
     * Returns the standard deviation.
     * @return the standard deviation.
     */
    double getStandardDeviation() {
        double m = getMean();
        // Population deviation as E[x²] − mean²; e.g. samples 2 and 4 give 10 − 9 = 1, so 1.
        // Rounding can make the term slightly negative, which gives NaN.
        double deviation = Math.sqrt(sumOfSquares/count - (m*m));
        return deviation;
    }
    
    /**
     * Add a sample.
     * @param ns the sample.
     */
    void addSample(long ns) {
        // Samples are usually nanosecond timings, judging by the parameter name.
        count++;
        sum+=ns;
        // Square in floating point so large samples do not overflow
        sumOfSquares+=(double) ns*ns;
    }
}
