/*
 * Keeps a relvar name with the text of a constraint expression and its message, none of which
 * change after construction. The getters return the stored references exactly as given, including
 * null.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

final class ConstraintDescriptor {
    private NameIdentifier relvarName;
    private String constraintExpression;
    private String constraintMessage;

    /**
     * Constructor.
     * @param relvarName the name of RELVARNAME
     * @param constraintExpression the expression text
     * @param constraintMessage the message
     */
    ConstraintDescriptor(NameIdentifier relvarName, String constraintExpression, String constraintMessage) {
        this.relvarName = relvarName;
        this.constraintExpression = constraintExpression;
        this.constraintMessage = constraintMessage;
    }

    /**
     * Returns the raw text; no parsing or checking is done here.
     */
    final String getConstraintExpressionText() {
        return constraintExpression;
    }

    final String getConstraintMessageText() {
        return constraintMessage;
    }

    final NameIdentifier getRelvarName() {
        return relvarName;
    }
}
