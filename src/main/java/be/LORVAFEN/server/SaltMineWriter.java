/*
 * Collects catalog counts through setters and then writes them, in one call to save, as a fixed
 * sequence of big-endian ints to saltmine.bin under the given data directory, replacing any
 * earlier file. The setters only store values, so each count must be set before save, and any
 * count left unset is written as zero. The slot order in save is the file format, so anything
 * reading the file must follow that same order.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.InternalErrorException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class SaltMineWriter {

	void save(String dataDirectory) {
		try {
			final String fileName = "saltmine.bin"; //$NON-NLS-1$
			// Try-with-resources closes the stream chain even on failure. The close also flushes
			// the buffer, so the file is complete only once this block ends.
			try (DataOutputStream s = new DataOutputStream(new BufferedOutputStream( new FileOutputStream( new File ( dataDirectory + File.separatorChar + fileName ) ) ) ) ) {
				/*
				 * One int per slot, in slot order; unused slots are written as -1
				 */
				s.writeInt(fileCount);
				// Slots 1 and 2 (zero-based) are written as -1, after the file count in slot 0.
				s.writeInt(-1);
				s.writeInt(-1);
				s.writeInt(baseRelvarCount);
				s.writeInt(virtualRelvarCount);
				// Position 5 holds types.
				s.writeInt(types);
				s.writeInt(attributeCount);
				s.writeInt(relvarAttributeCount);
				s.writeInt(keyCount);
				s.writeInt(keyAttributeCount);
				s.writeInt(recordTypeCount);
				s.writeInt(recordAttributeCount);
				s.writeInt(indexAttributeCount);
				s.writeInt(clusteredRecordSpaceCount);
				s.writeInt(hashedRecordSpaceCount);
				s.writeInt(userDefinedTypeCount);
				s.writeInt(constrainedTypeCount);
				s.writeInt(possrepCount);
				s.writeInt(udtPossrepCount);
				s.writeInt(possrepComponentCount);
				s.writeInt(udtPossrepComponentCount);	
				s.writeInt(udtPhysicalPossrepComponentCount);
				// Slots 22 and 23 are likewise written as -1, between the physical possrep
				// component count and the value selector count.
				s.writeInt(-1);
				s.writeInt(-1);
				s.writeInt(udtPpcValueSelectorCount);
				s.writeInt(databaseConstraintCount);
				s.writeInt(tupleConstraintCount);
				s.writeInt(assignmentConstraintCount);
				s.writeInt(triggeredActionCount);
				s.writeInt(clientCount);
				// userCount fills the last of 31 slots, so each save writes 31 four-byte ints, 124
				// bytes in all.
				s.writeInt(userCount);
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is itself an IOException, and both are wrapped the same way.
			// Because save declares no checked exceptions, InternalErrorException must be
			// unchecked.
			throw new InternalErrorException(e);
		} catch (IOException e) {
			throw new InternalErrorException(e);
		}

	}

	/**
	 * Like every setter here, this only stores the value and accepts any int, negatives included;
	 * nothing reaches the file until save runs.
	 */
	void setHashedRecordSpaceCount(int hashedRecordSpaceCount) {
		this.hashedRecordSpaceCount = hashedRecordSpaceCount;
	}

	void setDatabaseConstraintCount(int databaseConstraintCount) {
		this.databaseConstraintCount = databaseConstraintCount;
	}

	void setTupleConstraintCount(int tupleConstraintCount) {
		this.tupleConstraintCount = tupleConstraintCount;
	}

	void setAttributeCount(int attributeCount) {
		this.attributeCount = attributeCount;
	}

	void setAssignmentConstraintCount(int assignmentConstraintCount) {
		this.assignmentConstraintCount = assignmentConstraintCount;
	}

	void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	void setUdtPpcValueSelectorCount(int udtPpcValueSelectorCount) {
		this.udtPpcValueSelectorCount = udtPpcValueSelectorCount;
	}

	void setPossrepComponentCount(int possrepComponentCount) {
		this.possrepComponentCount = possrepComponentCount;
	}

	void setVirtualRelvarCount(int virtualRelvarCount) {
		this.virtualRelvarCount = virtualRelvarCount;
	}

	void setKeyAttributeCount(int keyAttributeCount) {
		this.keyAttributeCount = keyAttributeCount;
	}

	void setKeyCount(int keyCount) {
		this.keyCount = keyCount;
	}

	void setUdtPhysicalPossrepComponentCount(int udtPhysicalPossrepComponentCount) {
		this.udtPhysicalPossrepComponentCount = udtPhysicalPossrepComponentCount;
	}

	void setUdtPossrepComponentCount(int udtPossrepComponentCount) {
		this.udtPossrepComponentCount = udtPossrepComponentCount;
	}

	void setPossrepCount(int possrepCount) {
		this.possrepCount = possrepCount;
	}

	void setUdtPossrepCount(int udtPossrepCount) {
		this.udtPossrepCount = udtPossrepCount;
	}

	void setConstrainedTypeCount(int constrainedTypeCount) {
		this.constrainedTypeCount = constrainedTypeCount;
	}

	void setBaseRelvarCount(int baseRelvarCount) {
		this.baseRelvarCount = baseRelvarCount;
	}

	void setTriggeredActionCount(int triggeredActionCount) {
		this.triggeredActionCount = triggeredActionCount;
	}

	void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	void setClientCount(int clientCount) {
		this.clientCount = clientCount;
	}

	void setTypes(int types) {
		this.types = types;
	}

	void setRecordTypeCount(int recordTypeCount) {
		this.recordTypeCount = recordTypeCount;
	}

	void setRecordAttributeCount(int recordAttributeCount) {
		this.recordAttributeCount = recordAttributeCount;
	}

	void setClusteredRecordSpaceCount(int clusteredRecordSpaceCount) {
		this.clusteredRecordSpaceCount = clusteredRecordSpaceCount;
	}

	void setIndexAttributeCount(int indexAttributeCount) {
		this.indexAttributeCount = indexAttributeCount;
	}

	void setRelvarAttributeCount(int relvarAttributeCount) {
		this.relvarAttributeCount = relvarAttributeCount;
	}

	void setUserDefinedTypeCount(int userDefinedTypeCount) {
		this.userDefinedTypeCount = userDefinedTypeCount;
	}

	/**
	 * Each count stays zero until its setter is called.
	 */
	private int hashedRecordSpaceCount;
	private int databaseConstraintCount;
	private int tupleConstraintCount;
	private int attributeCount;
	private int assignmentConstraintCount;
	private int fileCount;
	private int udtPpcValueSelectorCount;
	private int possrepComponentCount;
	private int virtualRelvarCount;
	private int keyAttributeCount;
	private int keyCount;
	private int udtPhysicalPossrepComponentCount;
	private int udtPossrepComponentCount;
	private int possrepCount;
	private int udtPossrepCount;
	private int constrainedTypeCount;
	private int baseRelvarCount;
	private int triggeredActionCount;
	private int userCount;
	private int clientCount;
	private int types;
	private int recordAttributeCount;
	private int recordTypeCount;
	private int indexAttributeCount;
	private int clusteredRecordSpaceCount;
	private int relvarAttributeCount;
	private int userDefinedTypeCount;


}
