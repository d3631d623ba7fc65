package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of MULTIHASHINGINDEXSPACE, one per attribute: getMultihashingindexspace&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToMultihashingindexspace extends DBObject {

	String getMultihashingindexspaceStoragespaceid();

	String getMultihashingindexspaceFilename();

	/**
	 * Numbers come back as text too; this getter's attribute name becomes GAPCOMPRESSIONTHRESHOLD.
	 */
	String getMultihashingindexspaceGapcompressionthreshold();

	String getMultihashingindexspaceMaximumgaps();
}
