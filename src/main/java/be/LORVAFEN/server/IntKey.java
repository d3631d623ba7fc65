/*
 * Wraps an int so it can serve as a key; equality and hashCode both follow the int value alone.
 */
package be.LORVAFEN.server;

final class IntKey implements EmptyMarker {

	private int value;

	IntKey(int value) {
		this.value = value;
	}

	final int getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IntKey && ((IntKey) o).value == value)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return value;
	}

}
