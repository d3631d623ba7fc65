/*
 * Pairs a relvar name and an attribute name with a default-value expression. The expression goes
 * to the database through BracketParser.meta and comes back through BracketParser.unMeta. The
 * string getters serve the outgoing direction and the FromDB setters the incoming one.
 * setPreUpdateState snapshots the three values into a new instance, which getPreUpdateState
 * returns.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;

public final class NewAttributeDefaultValue extends AbstractUpdatableDBObject
		implements DBObjectToNewattributedefaultvalue,
		NewattributedefaultvalueToDBObject {
	private String attributeName;
	private String expression;
	private NewAttributeDefaultValue preUpdateState;
	private String relvarName;

	/**
	 * Leaves all three fields null until they are set.
	 */
	public NewAttributeDefaultValue() {
	}

	public NewAttributeDefaultValue(String relvarName, String attributeName,
			String expression) {
		this.relvarName = relvarName.toUpperCase();
		this.attributeName = attributeName.toUpperCase();
		// The expression is stored exactly as given; only the two names are upper-cased here.
		this.expression = expression;
	}

	public final String getAttributeName() {
		return attributeName;
	}

	public final String getExpression() {
		return expression;
	}

	@Override
	public String getNewattributedefaultvalueAttributename() {
		return attributeName;
	}

	@Override
	public String getNewattributedefaultvalueRelvarname() {
		return relvarName;
	}

	@Override
	public String getNewattributedefaultvalueSp_expression() {
		// The stored expression is passed through BracketParser.meta before it goes to the
		// database, and setSp_expressionFromDB applies the inverse unMeta.
		return BracketParser.meta(expression);
	}

	@Override
	public final UpdatableDBObject getPreUpdateState() {
		return preUpdateState;
	}

	public final String getRelvarName() {
		return relvarName;
	}

	public final void setAttributeName(String attributeName) {
		this.attributeName = attributeName.toUpperCase();
	}

	@Override
	public void setAttributenameFromDB(String attributeName) {
		this.attributeName = attributeName;
	}

	public final void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public final void setPreUpdateState() {
		// The snapshot constructor upper-cases the relvar and attribute names again, so the copy
		// always holds upper-case names.
		preUpdateState = new NewAttributeDefaultValue(relvarName,
				attributeName, expression);
	}

	public final void setRelvarName(String relvarName) {
		this.relvarName = relvarName.toUpperCase();
	}

	@Override
	public void setRelvarnameFromDB(String relvarName) {
		this.relvarName = relvarName;
	}

	@Override
	public void setSp_expressionFromDB(String value) {
		// The two checked parse exceptions are wrapped in RuntimeException because the interface
		// method declares no throws clause.
		try {
			expression = BracketParser.unMeta(value);
		} catch (InvalidEscapedCharacterException e) {
			throw new RuntimeException(e);
		} catch (MissingEscapedCharacterException e) {
			throw new RuntimeException(e);
		}
	}
}
