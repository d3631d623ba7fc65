package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

// can be called by the containing class, so package visibility
class DbVerifyIssue implements DbVerifyItem {

	private String tableName;
	private RelvarTupleId tableDescriptor;
	private long rowCount;
	final DbVerifyCommand verifier;
	
	DbVerifyIssue(DbVerifyCommand verifier, RelvarTupleId tableDescriptor, String tableName, long rowCount) {
		this.verifier = verifier;
		this.tableDescriptor = tableDescriptor;
		this.tableName = tableName;
		this.rowCount = rowCount;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The message names the table and its row count, followed by the tuple id of the table's
		// descriptor.
		return (new StringBuilder(MyMessageFormat.format(Messages.getString("DBVERIFY.5"), new String[]{tableName, (new Long(rowCount)).toString()}))).append(MyMessageFormat.format(Messages.getString("DBVERIFY.6"), new Long[]{new Long(tableDescriptor.getTupleId())})).toString();
	}
}
