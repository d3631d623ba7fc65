package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

// can be called by the containing class, so package visibility
class DbVerifyIssue implements DbVerifyItem {

	private String relvarName;
	private RelvarTupleId duplicateTupleId;
	private long accessPathId;
	final DbVerifyCommand verifier;
	
	DbVerifyIssue(DbVerifyCommand verifier, RelvarTupleId duplicateTupleId, String relvarName, long accessPathId) {
		this.verifier = verifier;
		this.duplicateTupleId = duplicateTupleId;
		this.relvarName = relvarName;
		this.accessPathId = accessPathId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The message names the relvar and the access path (its record type id), followed by the
		// id of the tuple found twice.
		return (new StringBuilder(MyMessageFormat.format(Messages.getString("DBVERIFY.5"), new String[]{relvarName, (new Long(accessPathId)).toString()}))).append(MyMessageFormat.format(Messages.getString("DBVERIFY.6"), new Long[]{new Long(duplicateTupleId.getTupleId())})).toString();
	}
}
