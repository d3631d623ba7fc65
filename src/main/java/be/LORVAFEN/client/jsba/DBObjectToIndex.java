package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of INDEX, one per attribute: getIndex&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToIndex extends DBObject {

	String getIndexFilename();

	String getIndexIndexname();

	String getIndexRecordtypename();

	/**
	 * Only the part after getIndex counts, so this gives RELVARNAME, not INDEXRELVARNAME.
	 */
	String getIndexRelvarname();

	String getIndexStoragespaceid();
}
