package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Holds a relvar name, constraint expression text and message text exactly as passed in. No
 * validation is done, and nothing changes after construction.
 */
final class ConstraintDescriptor {
    private NameIdentifier relvarName;
    private String constraintExpression;
    private String constraintMessage;

    /**
     * Constructor.
     * @param ri the name of RELVARNAME
     * @param e the expression text
     * @param m the message
     */
    ConstraintDescriptor(NameIdentifier ri, String e, String m) {
        this.relvarName = ri;
        this.constraintExpression = e;
        this.constraintMessage = m;
    }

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
