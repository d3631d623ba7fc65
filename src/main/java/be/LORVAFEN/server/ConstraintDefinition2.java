package be.LORVAFEN.server;

import java.util.Map;

/**
 * Definition of a constraint: its label, expression text, message text, bindings and check time.<br>
 */
final class ConstraintDefinition2
{
    /**
     * The binding map associated to the constraint.
     */
    private Map bindings;
    
    /**
     * The expression text of the constraint.<br>
     */
    private String expressionText;

    /**
     * The label of the constraint.<br>
     */
    private String label;

    /**
     * The message text.
     */
    private String messageText;

    /**
     * The check time of the constraint.
     */
    private ConstraintCheckTime checkTime;
    
    /**
     * The bindings map is stored as given, and getBindings returns that same object, so changes
     * made through either reference are shared.
     */
    ConstraintDefinition2(String aLabel, String aExpressionText, String aMessageText, Map aBindings, ConstraintCheckTime aCheckTime)
    {
        super();
        label = aLabel;
        expressionText = aExpressionText;
        messageText = aMessageText;
        bindings = aBindings;
        checkTime = aCheckTime;
    }

    /**
     * Returns the bindings associated to *THIS* constraint.<br>
     *
     * @return a Map
     */
    final Map getBindings() { return this.bindings; }

    /**
     * Returns the expression text of *THIS* constraint.<br>
     *
     * @return a String
     */
    final String getConstraintExpressionText() { return this.expressionText; }
    
    /**
     * Returns the label of *THIS* constraint.
     *
     * @return a String
     */
    final String getConstraintLabel() { return this.label; }

    /**
     * Returns the message text of *THIS* constraint.
     *
     * @return a String
     */
    final String getConstraintMessageText() { return this.messageText; }
    
    /**
     * Returns the check time of *THIS* constraint.
     * @return ConstraintCheckTime
     */
    final ConstraintCheckTime getCheckTime() { return this.checkTime; }
}
