package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.AssertObject;
import be.LORVAFEN.util.MyMessageFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stores one attribute value as a file below ServerEngine.resourcesDirectory. pendingAction records the last
 * change so rollback can undo it.
 */
final class FileAttributeValueContainer extends LockableResource implements Rollbackable {

	private static final int ACTION_INSERT = 1;
	private static final int ACTION_DELETE = 2;
	private static final int ACTION_UPDATE = 3;

	private String name;

	private File file;

	private byte[] previousContent;

	private int pendingAction;
	
	/**
	 * Directories made by the last insert. A rollback of that insert deletes them.
	 */
	private FileNode createdDirectories;

	FileAttributeValueContainer(String name) {
		super();
		this.name = (String)AssertObject.assertObject(name);
		this.file = new File(ServerEngine.resourcesDirectory + File.separatorChar + name);
	}

	/**
	 * Makes sure the directory that holds name exists. Throwing FileNode does not signal failure:
	 * it reports the directories just created, chained from the innermost outward. A plain return
	 * means nothing was created.
	 */
	private File ensureParentDirectory(String name)  throws FileNode {
		/* Eerst en vooral de bijbehorende directory */
		String parentName;
		String nameCopy = name;
		int pos = nameCopy.lastIndexOf(File.separatorChar);
		if (pos >= 0) {
			parentName = nameCopy.substring(0, pos);
		} else {
			parentName = "";
		}
		String dirName = ServerEngine.resourcesDirectory + File.separatorChar + parentName;
		File result = new File(dirName);
		if (result.exists()) {
			// A non-directory file in the way gives error 457.
			if (!result.isDirectory()) {
				throw new DbmsRuntimeException(457L, new String[] {this.name});
			}
			return result;
		} else {
			/* Het enige wat we nu kunnen doen is proberen om
			 * de directory's die we niet vinden te creëeren */
			try {
				// Recursion creates the ancestors first. Its FileNode is caught right below, and
				// this level's directory is added to the chain.
				this.ensureParentDirectory(parentName);
				/* We hadden al geen directory... */
				result.mkdir();
				throw new FileNode(result);
			} catch (FileNode e) {
				/* Toch maar proberen */
				result.mkdir();
				throw new FileNode(result, e);
			}
		}
	}

	private void writeFile(ByteBuffer content) {
		try {
			try (FileOutputStream output = new FileOutputStream(file)) {
				// Rewinding writes the whole buffer from position 0, whatever its current
				// position.
				output.getChannel().write(content.rewind());
			}
		} catch (FileNotFoundException e) {
			throw new DbmsRuntimeException(459L, new String[] {name}, e);
		} catch (IOException e) {
			throw new DbmsRuntimeException(459L, new String[] {name}, e);
		}
	}

	private void writeFile(ValueBuffer content) {
		writeFile(content.getByteBuffer());
	}

	void insert(ByteBuffer content, Transaction transaction) {
		acquireExclusiveLock(transaction);
		// Set after the existence check, so error 458 leaves the pending action, and what a
		// rollback undoes, as it was.
		if (file.exists()) {
			throw new DbmsRuntimeException(458L, new String[] {name});
		}
		pendingAction = ACTION_INSERT;
		try {
			this.ensureParentDirectory(name);
		} catch (FileNode e) {
			/* Remember the directories created here so a rollback can remove them. */
			createdDirectories = e;
		}
		writeFile(content);
	}

	void insert(ValueBuffer content, Transaction transaction) {
		acquireExclusiveLock(transaction);
		if (file.exists()) {
			throw new DbmsRuntimeException(458L, new String[] {name});
		}
		pendingAction = ACTION_INSERT;
		try {
			this.ensureParentDirectory(name);
		} catch (FileNode e) {
			/* Remember the directories created here so a rollback can remove them. */
			createdDirectories = e;
		}
		writeFile(content);
	}

	@Override
	void onLockAcquired(Transaction transaction, boolean exclusive) {
		//do nothing
	}

	@Override
	void onLockReleased(Transaction transaction, boolean exclusive) {
		//do nothing
	}

	@Override
	void onLockWait(Transaction transaction) {
		//do nothing
	}

	@Override
	void onLockRequest(Transaction transaction) {
		//do nothing
	}

	@Override
	void onLockRemoved(Transaction transaction) {
		// Only a top-level transaction, one with no parent, queues the directory, and only after a
		// delete.
		if ((pendingAction == ACTION_DELETE) && (transaction.getParent() == null)) {
			/* Queue the parent directory of the deleted file for removal. */
			RemovedResourceFilesQueue.getInstance().enqueue(file.getAbsoluteFile().getParentFile());
		}
	}

	ByteBuffer readFile() {
		try {
			try (FileInputStream input = new FileInputStream(file)) {
				// The buffer is sized from the file length, which must fit in an int.
				ByteBuffer result = ByteBuffer.allocate((int)file.length());
				input.read(result.array());
				return result;
			}
		} catch (FileNotFoundException e) {
			throw new DbmsRuntimeException(460L, new String[] {name});
		} catch (IOException e) {
			throw new DbmsRuntimeException(461L, new String[] {name}, e);
		}
	}

	void delete(ClientSession transaction) {
		acquireExclusiveLock(transaction);
		pendingAction = ACTION_DELETE;
		// The old bytes are kept before deletion so that rollback can write them back.
		previousContent = readFile().array();
		// A failed delete is only logged. The operation does not abort.
		if (!file.delete()) {
			ServerEngine.log(
				MyMessageFormat.format(
					Messages.getString("AttributeValueContainerResource.DeleteUnsuccesful"), //$NON-NLS-1$
					new String[] {
						file.getAbsolutePath()
					}));
		}
	}

	void update(ClientSession transaction, ValueBuffer value) {
		acquireExclusiveLock(transaction);
		pendingAction = ACTION_UPDATE;
		// The old content is captured before overwriting, so rollback can restore it.
		previousContent = readFile().array();
		writeFile(value);
	}

	@Override
	public void rollback() {
		switch (pendingAction) {
			case ACTION_INSERT :
				if (!file.delete()) {
					ServerEngine.log(
						MyMessageFormat.format(
							Messages.getString("AttributeValueContainerResource.DeleteUnsuccesful"), //$NON-NLS-1$
							new String[] {
								file.getAbsolutePath()
							}));
				}
				/* Also remove the directories created by the insert */
				if (createdDirectories != null) {
					createdDirectories.deleteWithParents();
				}
				break;
			case ACTION_DELETE :
				// Restoring over an existing file is refused with error 458.
				if (file.exists()) {
					throw new DbmsRuntimeException(458L, new String[] {name});
				} else {
					try {
						// Directories recreated here are not recorded, so a later rollback will
						// not remove them.
						this.ensureParentDirectory(name);
					} catch (FileNode e) {
						/* Nogmaals, hier negeren */
					}	
				}
				writeFile(ByteBuffer.wrap(previousContent));
				break;
			case ACTION_UPDATE :
				writeFile(ByteBuffer.wrap(previousContent));
				break;
		}
	}
}
