/*
 * Describes one component of an index: the owning relvar, the index name, the component's ordinal
 * and its expression. The expression is stored raw, is sent to the database through
 * BracketParser.meta and is read back through BracketParser.unMeta. The names are upper-cased.
 * setPreUpdateState snapshots the values for getPreUpdateState.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;

public final class IndexComponent extends AbstractUpdatableDBObject implements
		DBObjectToIndexcomponent, IndexcomponentToDBObject {
	private String expression;
	private String indexName;
	/**
	 * Position of this component within the index; the default constructor sets -1.
	 */
	private int ordinal;
	private UpdatableDBObject preUpdateState;
	private String relvarName;

	public IndexComponent() {
		relvarName = "";
		indexName = "";
		ordinal = -1;
		expression = "";
	}

	public IndexComponent(String relvarName, String indexName, int ordinal,
			String expression) {
		this.relvarName = relvarName.toUpperCase();
		this.indexName = indexName.toUpperCase();
		this.ordinal = ordinal;
		// The expression keeps its original case; only the two names are upper-cased.
		this.expression = expression;
	}

	public final String getExpression() {
		return expression;
	}

	@Override
	public String getIndexcomponentSp_expression() {
		// Escapes the raw expression for storage; setSp_expressionFromDB reverses this.
		return BracketParser.meta(expression);
	}

	@Override
	public String getIndexcomponentIndexname() {
		return indexName;
	}

	@Override
	public String getIndexcomponentOrdinal() {
		return Integer.toString(ordinal);
	}

	@Override
	public String getIndexcomponentRelvarname() {
		return relvarName;
	}

	public final String getIndexName() {
		return indexName;
	}

	public final int getOrdinal() {
		return ordinal;
	}

	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateState;
	}

	public final String getRelvarName() {
		return relvarName;
	}

	public final void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public void setSp_expressionFromDB(String value) {
		// Unlike NewAttributeDefaultValue, which wraps the same parse exceptions in
		// RuntimeException, this method wraps them in IllegalArgumentException.
		try {
			expression = BracketParser.unMeta(value);
		} catch (InvalidEscapedCharacterException e) {
			throw new IllegalArgumentException(e);
		} catch (MissingEscapedCharacterException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public final void setIndexName(String indexName) {
		this.indexName = indexName.toUpperCase();
	}

	@Override
	public void setIndexnameFromDB(String indexName) {
		this.indexName = indexName.toUpperCase();
	}

	public final void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	@Override
	public void setOrdinalFromDB(String value) {
		// Throws NumberFormatException when the stored text is not an int.
		ordinal = Integer.parseInt(value);
	}

	@Override
	public void setPreUpdateState() {
		// The snapshot keeps the raw expression, not its escaped form.
		preUpdateState = new IndexComponent(relvarName, indexName, ordinal,
				expression);
	}

	public final void setRelvarName(String relvarName) {
		this.relvarName = relvarName.toUpperCase();
	}

	@Override
	public void setRelvarnameFromDB(String relvarName) {
		this.relvarName = relvarName.toUpperCase();
	}
}
