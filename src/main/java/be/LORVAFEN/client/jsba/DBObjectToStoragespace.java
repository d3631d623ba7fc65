package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of STORAGESPACE, one per attribute: getStoragespace&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToStoragespace extends DBObject {

	/**
	 * Counts are given as text too; the attribute read here is EXTENTSCOUNT.
	 */
	String getStoragespaceExtentscount();

	String getStoragespaceFilename();

	String getStoragespacePagecount();

	String getStoragespaceStoragespaceid();
}
