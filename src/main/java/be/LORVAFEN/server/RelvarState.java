package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.List;
import java.util.Set;

/**
 * Holds a timestamp, a value buffer, a set of attribute names and two lists of tuples.
 */
final class RelvarState {

	private long timestamp;

	private ValueBuffer valueBuffer;

	private Set attributeNames;

	private List leftTuples;

	private List rightTuples;

	/**
	 * Keeps the given set and lists as passed, so changes made through the caller's references
	 * show through the getters.
	 */
	RelvarState(long timestamp, ValueBuffer valueBuffer, Set attributeNames, List leftTuples, List rightTuples) {
		this.timestamp = timestamp;
		this.valueBuffer = valueBuffer;
		this.attributeNames = attributeNames;
		this.leftTuples = leftTuples;
		this.rightTuples = rightTuples;
	}

	final List getLeftTuples() {return leftTuples;}

	final List getRightTuples() {return rightTuples;}

	final Set getAttributeNames() {return attributeNames;}

	final long getTimestamp() {
		return timestamp;
	}

	final ValueBuffer getValueBuffer() {
		return valueBuffer;
	}

}
