/*
 * Holds a constraint's label, name and message text, fixed at construction. The constructor takes
 * the label first and the name second, which is not the order the fields are declared in.
 */
package be.LORVAFEN.server;

final class ConstraintInfo {
    private String name;
	private String label;
	private String message;

    ConstraintInfo(String constraintLabel, String constraintName, String constraintMessageText) {
    	this.label = constraintLabel;
    	this.name = constraintName;
    	this.message = constraintMessageText;
    }

    final String getName() {
    	return name;
    }
    
	final String getConstraintLabel() {
		return label;
	}
	
	final String getConstraintMessageText() {
		return message;
	}
}
