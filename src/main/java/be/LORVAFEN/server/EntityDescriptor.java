/*
 * Holds an entity name, a table name and an alias, set once in the constructor and only read
 * afterwards. The constructor takes the entity name first, then the table name.
 */
package be.LORVAFEN.server;

class EntityDescriptor {
	private String tableName;
	private String entityName;
	private String alias;
	
	EntityDescriptor(String entityName, String tableName, String alias) {
		this.entityName = entityName;
		this.tableName = tableName;
		this.alias = alias;
	}

	String getTableName() {
		return tableName;
	}
	
	String getEntityName() {
		return entityName;
	}
	
	String getAlias() {
		return alias;
	}
}
