package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyMessageFormat;

import java.io.File;

/**
 * <p>Deletes the files in the storage directory of a relvar once that relvar has no unindexed attributes left.</p>
 */
final class DeleteTupleResourceDirectoryAction extends DependentTask {

	/**
	 * <p>The name of the relvar whose storage directory is to be cleared.</p>
	 */
	private NameIdentifier relvarName;

	/**
	 * <p>Construct a new DeleteTupleResourceDirectoryAction object.</p>
	 */
	DeleteTupleResourceDirectoryAction(TupleBuffer buffer) {
		// The relvar is kept by name and looked up again when the task runs, so it sees the relvar
		// as it is at that moment.
		this.relvarName = NameIdentifier.get(buffer.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));		
	}
	
	/**
	 * <p>Identifies the relvar to which affected record type belongs.</p>
	 */
	String getRelvarName() {
		return relvarName.getString();
	}
	
	/**
	 * <p>Deletes all files in the relvar's storage directory if the relvar has no unindexed attributes.</p>
	 */
	@Override
	void doExecute(ClientSession client) {
		String directoryName;
		
		try {
			// A relvar that cannot be found here is treated as an internal error, not as a user
			// error.
			StoredRelvar relvar = (StoredRelvar)client.getRelation(relvarName);

			// Only a relvar with no unindexed attributes left gets its directory cleared;
			// otherwise directoryName stays null and nothing is touched.
			if(relvar.getUnindexedAttributeNames().size()==0) {
				directoryName = relvar.getStorageDirectory();
			} else {
				directoryName = null;
			}
		} catch (ServerMessageException ferc) {
			throw new InternalErrorException(ferc);			
		}

		if(directoryName != null) {
			// The directory name is relative to the server root directory.
			String fullDirectoryPath = ServerEngine.resourcesDirectory + File.separatorChar + directoryName;

			File directoryFile = new File(fullDirectoryPath);
			
			// A path that does not exist or is a plain file is left alone.
			if(directoryFile.isDirectory()) {
				// delete all files in the directory
				
				File[] files = directoryFile.listFiles();
				
				for(int i = 0; i < files.length; i++) {
					// Only entries directly inside are removed; a failed delete is logged and the
					// loop goes on with the rest.
					if(!files[i].delete()) {
						ServerEngine.log(MyMessageFormat.format(Messages.getString("AttributeValueContainerResource.DeleteUnsuccesful"), new String[] {files[i].getAbsolutePath()}));
					}
				}
			}
		}
	}
	
	/**
	 * <p>Intentionally empty.</p>
	 */
	@Override
	void doCleanup(ClientSession client) {

	}
	
	/**
	 * <p>Intentionally empty.</p>
	 */
	@Override
	void execute(DependentTask dependentOn, ClientSession client) {
		// we intentionally do nothing here
	}
}
