/*
 * Keeps a running count, sum and sum of squares of the samples, so the mean and the population
 * standard deviation come out without storing the samples; DistributionCollector feeds it
 * occurrence counts.
 */
package be.LORVAFEN.server;

/**
 * Collects statistics over the occurrence counts of one attribute's values.
 */
final class ValueStatistics
{
    private int count;
    private double sum;
    private double sumOfSquares;
    final DistributionCollector owner;

    ValueStatistics(DistributionCollector owner)
    {
        this.owner = owner;
    }

    double getAverage()
    {
        return (count == 0) ? 0.0 : sum / count;
    }

    int getCount()
    {
        return count;
    }

    double getStandardDeviation()
    {
        final double avg = getAverage();
        // Uses the mean of squares minus the squared mean, dividing by count rather than count
        // minus one; with no samples it returns 0.0.
        return (count == 0) ? 0.0 : Math.sqrt(sumOfSquares / count - avg * avg);
    }

    /**
     * Adds a new sample.
     */
    void addValue(long value)
    {
        count++;
        sum += value;
        sumOfSquares += (double) value * (double) value;
    }
}
