package be.LORVAFEN.server;

/**
 * Reference to a named entity of a given kind and owner.
 */
class EntityReference {
	
	private String entityName;
	private String entityKind;
	private String entityOwner;
	
	/**
	 * The fields are set once here and no method changes them.
	 */
	EntityReference(String entityName, String entityKind, String entityOwner) {
		this.entityName=entityName;
		this.entityKind=entityKind;
		this.entityOwner=entityOwner;
	}
	
	/**
	 * @return the entity kind.
	 */
	String getEntityKind() {
		return entityKind;
	}

	/**
	 * @return the entity name.
	 */
	String getEntityName() {
		return entityName;
	}

	/**
	 * @return the entity owner.
	 */
	String getEntityOwner() {
		return entityOwner;
	}

}
