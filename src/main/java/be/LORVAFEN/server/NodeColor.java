package be.LORVAFEN.server;

/**A NodeColor represents the color of a node in a red-black tree.<br>
* Each color is identified by an integer value, which is used to index a set of static NodeColor objects
* so that result comparisons can be made quickly.
*/
final class NodeColor {
	/**
	 * BLACK is 1 and RED is 2. Lookup tables are indexed by value minus one.
	 */
	private static final int RED_VALUE = 2;
	private static final int BLACK_VALUE = 1;
	private static final String[] colorNames = new String[] {"RED", "BLACK"};
	/**
	* The red constant
	*/
	static final NodeColor RED = new NodeColor(RED_VALUE);
	/**
	* The black constant
	*/
	static final NodeColor BLACK = new NodeColor(BLACK_VALUE);
	/**
	 * Must come after RED and BLACK so that both are non-null here. The order must match value
	 * minus one: BLACK first, then RED.
	 */
	private static final NodeColor[] values = new NodeColor[]{BLACK, RED};
	/**Returns a NodeColor object corresponding to the passed intValue
	*
	* @param i the integer value of the color
	* @return NodeColor object corresponding to the passed intValue
	*/
	static NodeColor fromIntValue(int i) {
		// Only 1 and 2 are valid. Anything else raises error 184 with the value.
		if (i < BLACK_VALUE || i > RED_VALUE) {
			throw new DbmsRuntimeException(184L, new String[]{Integer.toString(i)});
		}
		return values[i - 1];
	}

	private int intValue;

	private NodeColor(int intValue) {
		this.intValue = intValue;
	}

	int getIntValue() {
		return intValue;
	}

	/**
	 * Equality is by int value. With only two instances, this matches identity.
	 */
	@Override
	public boolean equals(Object that) {
		if (that instanceof NodeColor) {
			if (intValue == ((NodeColor)that).intValue) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return intValue;
	}
	
	@Override
	public String toString() {
		return colorNames[intValue - 1];
	}
}
