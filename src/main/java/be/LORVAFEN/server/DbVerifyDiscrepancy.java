package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.TreeMap;

// can be called by containing class, so package visibility
class DbVerifyDiscrepancy implements DbVerifyItem {

	final DbVerifyCommand verifier;
	private TreeMap secondEntries, firstEntries;
	private long firstAccessPathId, secondAccessPathId;
	
	/**
	 * The first access path's entries come before the second's here, which is the reverse of the
	 * field declaration order.
	 */
	DbVerifyDiscrepancy(DbVerifyCommand verifier, TreeMap firstEntries, TreeMap secondEntries, long firstAccessPathId, long secondAccessPathId) {
		this.verifier = verifier;
		this.firstEntries = firstEntries;
		this.secondEntries= secondEntries;
		this.firstAccessPathId = firstAccessPathId;
		this.secondAccessPathId = secondAccessPathId;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The report lists the entries of the first access path whose keys the second lacks, then
		// the reverse. A key present in both maps appears in neither list.
		return (new StringBuilder(Messages.getString("DBVERIFY.0"))).
		append(MyMessageFormat.format(Messages.getString("DBVERIFY.1"), new Long[]{new Long(firstAccessPathId)})).
		append(MyMessageFormat.format(Messages.getString("DBVERIFY.2"), new Long[]{new Long(secondAccessPathId)})).
		append(MyMessageFormat.format(Messages.getString("DBVERIFY.3"), new Object[]{MyMap.minus(firstEntries, secondEntries.keySet())})).
		append(MyMessageFormat.format(Messages.getString("DBVERIFY.4"), new Object[]{MyMap.minus(secondEntries, firstEntries.keySet())}))
		.toString();
	} // String toString()
	
}
