package be.LORVAFEN.server;

/**
 * Keeps only running sums, so each value can be dropped as soon as it is added.
 */
final class StatisticsAccumulator { // class to calculate statistics by accumulating in order to allow disposal of values after usage
	private double sum;
	private double sumOfSquares;
	private int count;
	final ColumnStatisticsBuilder owner;
  	
	StatisticsAccumulator(ColumnStatisticsBuilder owner) {
		super();
		this.owner = owner;
	}
	
	double getAverage() {
		return sum / (double)count;
	}

	int getCount() {
		return count;
	}

	// standard deviation for the values added thus far
	double getStandardDeviation() {
		double average = getAverage();
		return Math.sqrt(sumOfSquares/(double)count - average * average);
	}

	void add(long value) {
		count++;
		sum += (double)value;
		sumOfSquares += (double)value * (double)value;
	}
}
