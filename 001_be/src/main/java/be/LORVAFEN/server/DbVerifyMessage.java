/*
 * Holds one verification finding (a constraint name, a count and the affected relation) and
 * renders it as text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

/**
 * Verification message that is stored in result table.
 */
class DbVerifyMessage implements VerificationMessage {
	private long count;
	private String name;

	private RecordReference relation;
	final DatabaseVerifier owner;

	DbVerifyMessage(DatabaseVerifier owner, RecordReference relationRef, String constraintName, long count) {
		this.owner = owner;
		this.relation = relationRef;
		this.name = constraintName;
		this.count = count;
	}

	@Override
	public String toString() {
		// Joins two localized messages: the first is filled with the constraint name and the
		// count, the second with the relation's id.
		return MyMessageFormat.format(
			Messages.getString("DBVERIFY.5"), //$NON-NLS-1$
			new String[] {name,
				Long.toString(count)})
			+ MyMessageFormat.format(
				Messages.getString("DBVERIFY.6"), //$NON-NLS-1$
				new Long[] {new Long(relation.getId())});
	}
}
