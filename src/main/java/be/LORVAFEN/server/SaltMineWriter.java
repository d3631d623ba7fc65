package be.LORVAFEN.server;

import be.LORVAFEN.util.InternalErrorException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Collects int slots through setters and writes them to saltmine.bin in the data directory; a slot
 * never set is written as 0.
 */
final class SaltMineWriter {

	void save(String dataDirectory) {
		try {
			final String fileName = "saltmine.bin"; //$NON-NLS-1$
			// FileOutputStream replaces any existing file; closing the stream at the end of this
			// block flushes the buffer, so the file is complete only after it.
			try (DataOutputStream s = new DataOutputStream(new BufferedOutputStream( new FileOutputStream( new File ( dataDirectory + File.separatorChar + fileName ) ) ) ) ) {
				/*
				 * One int per slot, in slot order; unused slots are written as -1
				 */
				s.writeInt(saltSlot0);
				// Positions 1 and 2 are fixed at -1; the file holds 31 ints, 124 bytes, each
				// big-endian.
				s.writeInt(-1);
				s.writeInt(-1);
				s.writeInt(saltSlot3);
				s.writeInt(saltSlot4);
				// Position 5 holds types, not a numbered salt slot.
				s.writeInt(types);
				s.writeInt(saltSlot6);
				s.writeInt(saltSlot7);
				s.writeInt(saltSlot8);
				s.writeInt(saltSlot9);
				s.writeInt(saltSlot10);
				s.writeInt(saltSlot11);
				s.writeInt(saltSlot12);
				s.writeInt(saltSlot13);
				s.writeInt(saltSlot14);
				s.writeInt(saltSlot15);
				s.writeInt(saltSlot16);
				s.writeInt(saltSlot17);
				s.writeInt(saltSlot18);
				s.writeInt(saltSlot19);
				s.writeInt(saltSlot20);	
				s.writeInt(saltSlot21);
				// Positions 22 and 23 are fixed at -1; moving any write shifts every later slot
				// for whoever reads the file.
				s.writeInt(-1);
				s.writeInt(-1);
				s.writeInt(saltSlot24);
				s.writeInt(saltSlot25);
				s.writeInt(saltSlot26);
				s.writeInt(saltSlot27);
				s.writeInt(saltSlot28);
				s.writeInt(saltSlot29);
				s.writeInt(saltSlot30);
			}
		} catch (FileNotFoundException e) {
			// Any failure to open or write the file surfaces as an unchecked
			// InternalErrorException, so callers see no IOException.
			throw new InternalErrorException(e);
		} catch (IOException e) {
			throw new InternalErrorException(e);
		}

	}

	void setHashedRecordSpaceCount(int saltSlot14) {
		this.saltSlot14 = saltSlot14;
	}

	void setDatabaseConstraintCount(int saltSlot25) {
		this.saltSlot25 = saltSlot25;
	}

	void setTupleConstraintCount(int saltSlot26) {
		this.saltSlot26 = saltSlot26;
	}

	void setAttributeCount(int saltSlot6) {
		this.saltSlot6 = saltSlot6;
	}

	void setAssignmentConstraintCount(int saltSlot27) {
		this.saltSlot27 = saltSlot27;
	}

	void setFileCount(int saltSlot0) {
		this.saltSlot0 = saltSlot0;
	}

	void setUdtPpcValueSelectorCount(int saltSlot24) {
		this.saltSlot24 = saltSlot24;
	}

	void setPossrepComponentCount(int saltSlot19) {
		this.saltSlot19 = saltSlot19;
	}

	void setVirtualRelvarCount(int saltSlot4) {
		this.saltSlot4 = saltSlot4;
	}

	void setKeyAttributeCount(int saltSlot9) {
		this.saltSlot9 = saltSlot9;
	}

	void setKeyCount(int saltSlot8) {
		this.saltSlot8 = saltSlot8;
	}

	void setUdtPhysicalPossrepComponentCount(int saltSlot21) {
		this.saltSlot21 = saltSlot21;
	}

	void setUdtPossrepComponentCount(int saltSlot20) {
		this.saltSlot20 = saltSlot20;
	}

	void setPossrepCount(int saltSlot17) {
		this.saltSlot17 = saltSlot17;
	}

	void setUdtPossrepCount(int saltSlot18) {
		this.saltSlot18 = saltSlot18;
	}

	void setConstrainedTypeCount(int saltSlot16) {
		this.saltSlot16 = saltSlot16;
	}

	void setBaseRelvarCount(int saltSlot3) {
		this.saltSlot3 = saltSlot3;
	}

	void setTriggeredActionCount(int saltSlot28) {
		this.saltSlot28 = saltSlot28;
	}

	void setUserCount(int saltSlot30) {
		this.saltSlot30 = saltSlot30;
	}

	void setClientCount(int saltSlot29) {
		this.saltSlot29 = saltSlot29;
	}

	void setTypes(int types) {
		this.types = types;
	}

	void setRecordTypeCount(int saltSlot10) {
		this.saltSlot10 = saltSlot10;
	}

	void setRecordAttributeCount(int saltSlot11) {
		this.saltSlot11 = saltSlot11;
	}

	void setClusteredRecordSpaceCount(int saltSlot13) {
		this.saltSlot13 = saltSlot13;
	}

	void setIndexAttributeCount(int saltSlot12) {
		this.saltSlot12 = saltSlot12;
	}

	void setRelvarAttributeCount(int saltSlot7) {
		this.saltSlot7 = saltSlot7;
	}

	void setUserDefinedTypeCount(int saltSlot15) {
		this.saltSlot15 = saltSlot15;
	}

	private int saltSlot14;
	private int saltSlot25;
	private int saltSlot26;
	private int saltSlot6;
	private int saltSlot27;
	private int saltSlot0;
	private int saltSlot24;
	private int saltSlot19;
	private int saltSlot4;
	private int saltSlot9;
	private int saltSlot8;
	private int saltSlot21;
	private int saltSlot20;
	private int saltSlot17;
	private int saltSlot18;
	private int saltSlot16;
	private int saltSlot3;
	private int saltSlot28;
	private int saltSlot30;
	private int saltSlot29;
	private int types;
	private int saltSlot11;
	private int saltSlot10;
	private int saltSlot12;
	private int saltSlot13;
	private int saltSlot7;
	private int saltSlot15;


}
