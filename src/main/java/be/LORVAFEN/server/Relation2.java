/*
 * Holds three statistics, a count, a frequency and an average, set only by the constructor and
 * read through getters.
 */
package be.LORVAFEN.server;

final class Relation2
{
    private long count;
    private double frequency;
    private double average;

    Relation2 (long count, double frequency, double average)
    {
        this.count = count;
        this.frequency = frequency;
        this.average = average;
    }
    
    double getAverage()
    {
        return average;
    }

    long getCount()
    {
        return count;
    }
    
    double getFrequency()
    {
        return frequency;
    }
}
