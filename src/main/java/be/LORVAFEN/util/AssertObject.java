package be.LORVAFEN.util;

public final class AssertObject {

	/**
	 * Returns the object itself, so it can be used inline in assignments; null throws
	 * NullPointerException at once instead of at some later use.
	 */
	public static Object assertObject (final Object anObject) {
		if (anObject == null)
			throw new NullPointerException();
		return anObject;
	}

	/**
	 * The class has only static methods and is never instantiated.
	 */
	private AssertObject() {}
}
