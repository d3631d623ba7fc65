/*
 * Pairs an attribute name with an Operator; both are set once by the constructor and are only read
 * afterwards.
 */
package be.LORVAFEN.server;

/**
 * Binds an attribute name to an operator
 */
final class AttributeBinding {
	
	private String attributeName;
	private Operator operator;
	
	AttributeBinding(String attributeName, Operator operator) {
		this.attributeName = attributeName;
		this.operator = operator;
	}	
	
	String getAttributeName() {
		return this.attributeName;
	}
	
	Operator getOperator() {
		return this.operator;
	}	
}
