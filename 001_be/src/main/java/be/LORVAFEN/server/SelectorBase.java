package be.LORVAFEN.server;

import java.util.LinkedHashSet;

/**
 * Base for compiled selectors that create an index for a record type.
 */
abstract class SelectorBase {
	private TypedValue value;

	private TypedValue defaultValue;

	private int mode;

	private long rowCount;

	/**
	 * Insertion order of the keys is kept.
	 */
	private LinkedHashSet keys;

	/**
	 * Constructor.
	 * 
	 * @param constant
	 *            the value
	 * @param estimatedCost
	 *            the row count
	 * @param attributeDefinitions
	 *            the keys
	 * @param defaultValue
	 *            the default value
	 * @param mode
	 *            the mode
	 */
	SelectorBase(TypedValue constant, long estimatedCost,
		LinkedHashSet attributeDefinitions, TypedValue defaultValue, int mode) {
		// The estimatedCost argument is stored as the row count.
		this.value = constant;
		this.rowCount = estimatedCost;
		this.keys = attributeDefinitions;
		this.defaultValue = defaultValue;
		this.mode = mode;
	}

	/**
	 * Create the index for the given record type.
	 * 
	 * @param owner
	 *            the record type
	 * @param transaction
	 *            self-explanatory
	 * @param inNonAtomicTransaction
	 *            flag passed by the caller
	 * @return the index
	 */
	abstract Index createRelation(RecordType owner,
		Transaction transaction, boolean inNonAtomicTransaction);

	final LinkedHashSet getKeys() {
		return this.keys;
	}

	final long getRowCount() {
		return this.rowCount;
	}

	final TypedValue getValue() {
		return this.value;
	}

	final TypedValue getDefaultValue() {
		return this.defaultValue;
	}

	final int getMode() {
		return this.mode;
	}
}
