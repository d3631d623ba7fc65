package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of TUPLEINDEX, one per attribute: getTupleindex&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToTupleindex extends DBObject {

	String getTupleindexIndexname();

	/**
	 * Only the part after getTupleindex counts, giving attribute RECORDTYPENAME.
	 */
	String getTupleindexRecordtypename();

	String getTupleindexRelvarname();
}
