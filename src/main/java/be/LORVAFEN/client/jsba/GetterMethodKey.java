package be.LORVAFEN.client.jsba;

public final class GetterMethodKey {

	public GetterMethodKey(Class classToRetrieveAttributesFrom, String getterMethodName) {
		clazz = classToRetrieveAttributesFrom;
		methodName = getterMethodName;

		hash = clazz.hashCode() ^ methodName.hashCode();
	}

	public boolean equals(Object obj) {
		return ((obj instanceof GetterMethodKey)
				? (((GetterMethodKey)obj).clazz.equals(clazz) && ((GetterMethodKey)obj).methodName.equals(methodName))
				: false);
	}

	public int hashCode() {
		return hash;
	}

	private Class clazz;
	private String methodName;
	private int hash;

}
