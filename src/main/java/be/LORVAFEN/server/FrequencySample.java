package be.LORVAFEN.server;

/**
 * Immutable value: a timestamp with a frequency and a magnitude.
 */
final class FrequencySample {
	private long timestamp;
	private double frequency;
	private double magnitude;

	FrequencySample(long timestamp, double frequency, double magnitude) {
		this.timestamp = timestamp;
		this.frequency = frequency;
		this.magnitude = magnitude;
	}

	long getTimestamp() {
		return timestamp;
	}

	double getFrequency() {
		return frequency;
	}

	double getMagnitude() {
		return magnitude;
	}
}
