package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.TreeMap;

// can be called by containing class, so package visibility
class DbVerifyDiscrepancy implements DbVerifyItem {

	final DbVerifyCommand verifier;
	private TreeMap expectedEntries, storedEntries;
	private long checkedCount, mismatchCount;
	
	/**
	 * Stored entries come before expected ones here, which is the reverse of the field declaration
	 * order.
	 */
	DbVerifyDiscrepancy(DbVerifyCommand verifier, TreeMap storedEntries, TreeMap expectedEntries, long checkedCount, long mismatchCount) {
		this.verifier = verifier;
		this.storedEntries = storedEntries;
		this.expectedEntries= expectedEntries;
		this.checkedCount = checkedCount;
		this.mismatchCount = mismatchCount;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The report lists stored entries whose keys are not expected, then expected entries whose
		// keys are not stored. A key present in both maps appears in neither list.
		return (new StringBuilder(Messages.getString("DBVERIFY.0"))).
		append(MyMessageFormat.format(Messages.getString("DBVERIFY.1"), new Long[]{new Long(checkedCount)})).
		append(MyMessageFormat.format(Messages.getString("DBVERIFY.2"), new Long[]{new Long(mismatchCount)})).
		append(MyMessageFormat.format(Messages.getString("DBVERIFY.3"), new Object[]{MyMap.minus(storedEntries, expectedEntries.keySet())})).
		append(MyMessageFormat.format(Messages.getString("DBVERIFY.4"), new Object[]{MyMap.minus(expectedEntries, storedEntries.keySet())}))
		.toString();
	} // String toString()
	
}
