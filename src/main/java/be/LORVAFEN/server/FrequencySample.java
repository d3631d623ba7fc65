package be.LORVAFEN.server;

/**
 * Immutable value: a value count with the average frequency of the values and its standard
 * deviation.
 */
final class FrequencySample {
	private long valueCount;
	private double frequency;
	private double standardDeviation;

	FrequencySample(long valueCount, double frequency, double standardDeviation) {
		this.valueCount = valueCount;
		this.frequency = frequency;
		this.standardDeviation = standardDeviation;
	}

	long getValueCount() {
		return valueCount;
	}

	double getFrequency() {
		return frequency;
	}

	double getStandardDeviation() {
		return standardDeviation;
	}
}
