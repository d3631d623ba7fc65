package be.LORVAFEN.server;

import java.util.Set;

/**
 * An operator which is 'owned' by an index.
 */
abstract class OwnedOperator extends AccessStrategy {
	private Index owner;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            the owner
	 * @param attributes
	 *            attributes requested by context
	 */
	OwnedOperator(Index owner, Set attributes) {
		super(attributes);
		this.owner = owner;
	}

	final Index getOwner() {
		return this.owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.LORVAFEN.server.AccessStrategy#getSupportedSet()
	 */
	@Override
	final Set getSupportedSet() {
		// Every column of the owning record type can be supplied.
		return this.owner.getRecordType().getColumnNames();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.LORVAFEN.server.AccessStrategy#getSchema()
	 */
	@Override
	final IndexSpace getSchema() {
		return this.owner.getIndexSpace();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.LORVAFEN.server.AccessStrategy#isOwnedBy(be.LORVAFEN.server.RecordType)
	 */
	@Override
	final boolean isOwnedBy(RecordType relvar) {
		// Compares by identity, not by equals.
		return this.owner.getRecordType() == relvar;
	}
}
