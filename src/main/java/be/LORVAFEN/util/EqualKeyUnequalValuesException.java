package be.LORVAFEN.util;

public class EqualKeyUnequalValuesException
extends Exception {
	private static final long serialVersionUID = 258570532543632423L;
	private Object key, value1, value2;

	/**
	 * The message reads "key : value1 <> value2"; a null argument throws NullPointerException
	 * while it is built.
	 */
	public EqualKeyUnequalValuesException(Object _k, Object _v1, Object _v2) {
		super(_k.toString()+" : "+_v1.toString()+" <> "+_v2.toString());
		key = _k;
		value1 = _v1;
		value2 = _v2;
	}
	
	public final Object getKey() {
		return key;
	}
	
	public final Object getValue1() {
		return value1;
	}
	
	public final Object getValue2() {
		return value2;
	}

	/**
	 * The same as getValue1, under the name older callers use.
	 */
	public final Object getValue() {
		return value1;
	}

	/**
	 * The same as getValue2, under the name older callers use.
	 */
	public final Object getOtherValue() {
		return value2;
	}
}
