package be.RENROVEX.PresentationLayer;

/**
 * Value of a field of type {@link Logical}.
 */
public class LogicalValue implements WaarValue {

	/**
	 * The class has no setter, so the value is fixed once the constructor has run.
	 */
	private boolean value;

	public LogicalValue(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}

	/**
	 * "true" or "false", which {@link Logical#encode} reads back.
	 */
	@Override
	public String toWAARString(UserData userData) {
		return Boolean.toString(value);
	}
}
