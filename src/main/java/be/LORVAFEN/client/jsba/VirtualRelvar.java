package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;

/**
 * A VirtualRelvar has a relvar name and a defining expression.
 * <p>
 * It has a default, no-argument constructor, as well as getters and setters
 * providing access to all of its properties.
 * <p>
 * This class also provides the mechanisms to support update functionality.
 */
public final class VirtualRelvar extends AbstractUpdatableDBObject
    implements DBObjectToVirtualrelvar, VirtualrelvarToDBObject {

    /**
     * The defining expression of the VirtualRelvar.
     */
    private String expression;
    
    /**
     * Prior state of this VirtualRelvar.
     */
    private VirtualRelvar preUpdateState;

    /**
     * The relvar name of the VirtualRelvar.
     */
    private String relvarName;

    /**
     * Default, no-argument constructor for VirtualRelvar.
     */
    public VirtualRelvar() {
        // Empty strings rather than null, so the upper-casing in the two-argument constructor does
        // not throw.
        this("", "");
    }

    /**
     * Constructor which expects the name and expression as arguments.
     * 
     * @param relvarName the relvar name, stored in upper case
     * @param expression the defining expression
     */
    public VirtualRelvar(final String relvarName, final String expression) {
        super();
        this.expression = expression;
        this.relvarName = relvarName.toUpperCase();
    }

    /**
     * Getter for the expression.
     * 
     * @return the expression.
     */
    public final String getExpression() {
        return expression;
    }

    /**
     * @see UpdatableDBObject#getPreUpdateState()
     */
    public final UpdatableDBObject getPreUpdateState() {
        return preUpdateState;
    }

    /**
     * Getter for the relvar name.
     * 
     * @return the relvar name.
     */
    public final String getRelvarName() {
        return relvarName;
    }

    /**
     * Property getter for the 'relvarName' property.
     * 
     * @return the property's value.
     */
    public String getVirtualrelvarRelvarname() {
        // The name is escaped here and unescaped again in setRelvarnameFromDB.
        return BracketParser.meta(relvarName);
    }

    /**
     * Property getter for the 'expression' property.
     * 
     * @return the property's value.
     */
    public String getVirtualrelvarSp_expression() {
        return BracketParser.meta(expression);
    }

    /**
     * Setter for the expression.
     * 
     * @param expression the defining expression
     */
    public final void setExpression(final String expression) {
        this.expression = expression;
    }

    /**
     * @see UpdatableDBObject#setPreUpdateState()
     */
    public final void setPreUpdateState() {
        // The snapshot goes through the constructor, so its relvar name is upper case.
        preUpdateState = new VirtualRelvar(relvarName, expression);
    }
    
    /**
     * Setter for the relvarName property.
     * 
     * @param relvarName the relvar name, stored in upper case
     */
    public final void setRelvarName(final String relvarName) {
        // A null argument throws NullPointerException.
        this.relvarName = relvarName.toUpperCase();
    }

    /**
     * Property setter for the 'relvarName' property.
     * 
     * @param value - the property's value.
     */
    public void setRelvarnameFromDB(final String value) {
        try {
            // Unescaped but not upper-cased here, unlike setRelvarName and the constructor.
            this.relvarName = BracketParser.unMeta(value);
        } catch (final InvalidEscapedCharacterException e) {
            // Malformed escapes in the stored value are rethrown unchecked, because the interface
            // setter declares no checked exceptions.
            throw new RuntimeException(e);
        } catch (final MissingEscapedCharacterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Property setter for the 'expression' property.
     * 
     * @param value - the property's value.
     */
    public void setSp_expressionFromDB(final String value) {
        try {
            this.expression = BracketParser.unMeta(value);
        } catch (final InvalidEscapedCharacterException e) {
            throw new RuntimeException(e);
        } catch (final MissingEscapedCharacterException e) {
            throw new RuntimeException(e);
        }
    }
}
