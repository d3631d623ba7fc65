/*
 * Map key pairing a class with a relvar name: two keys are equal only when both parts are equal,
 * and the hash, the XOR of both hashes, is computed once in the constructor.
 */
package be.LORVAFEN.client.jsba;

public final class GetterMethodKey {

	public GetterMethodKey(Class classToRetrieveAttributesFrom, String relvarName) {
		clazz = classToRetrieveAttributesFrom;
		this.relvarName = relvarName;

		hash = clazz.hashCode() ^ this.relvarName.hashCode();
	}

	public boolean equals(Object obj) {
		return ((obj instanceof GetterMethodKey)
				? (((GetterMethodKey)obj).clazz.equals(clazz) && ((GetterMethodKey)obj).relvarName.equals(relvarName))
				: false);
	}

	public int hashCode() {
		return hash;
	}

	private Class clazz;
	private String relvarName;
	private int hash;

}
