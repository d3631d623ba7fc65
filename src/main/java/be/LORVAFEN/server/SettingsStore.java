/*
 * Keeps a fixed set of integer settings in memory and writes them all to one binary file in the
 * server data directory. Setters only store values, and nothing reaches disk until save is called.
 * save overwrites the file with 31 four-byte integers through a DataOutputStream, 124 bytes in
 * all. The write order differs from the field declaration order, so any reader of this file must
 * follow the order in save.
 */
package be.LORVAFEN.server;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class SettingsStore {
	/**
	 * Resolved against ServerEngine.dataDirectory with the platform separator when saving.
	 */
	private static final String FILE_NAME = "saltmine.bin";

	/**
	 * Each field stays 0 until its setter is called, and an unset field is saved as 0.
	 */
	private int headerA;

	private int headerB;

	private int headerC;

	private int headerD;

	private int headerE;

	private int headerF;

	private int headerG;

	private int headerH;

	private int headerI;

	private int headerJ;

	private int headerK;

	private int headerL;

	private int headerM;

	private int headerN;

	private int headerO;

	private int headerP;

	private int headerQ;

	private int headerR;

	private int headerS;

	private int headerT;

	private int headerU;

	private int headerV;

	private int headerW;

	private int headerX;

	private int types;

	private int headerY;

	private int headerZ;

	private int headerAA;

	private int headerAB;

	private int headerAC;

	private int headerAD;

	void save() {
		try {
			// FileOutputStream creates or truncates the file, and the buffer collects all 31 ints
			// until close.
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(ServerEngine.dataDirectory + File.separatorChar + FILE_NAME))));
			// This order defines the file layout: headerG fills bytes 0 to 3, headerF bytes 4 to
			// 7, and types, written sixth, fills bytes 20 to 23.
			output.writeInt(headerG);
			output.writeInt(headerF);
			output.writeInt(headerS);
			output.writeInt(headerT);
			output.writeInt(headerK);
			output.writeInt(types);
			output.writeInt(headerD);
			output.writeInt(headerAC);
			output.writeInt(headerM);
			output.writeInt(headerL);
			output.writeInt(headerZ);
			output.writeInt(headerY);
			output.writeInt(headerAA);
			output.writeInt(headerAB);
			output.writeInt(headerA);
			output.writeInt(headerAD);
			output.writeInt(headerR);
			output.writeInt(headerP);
			output.writeInt(headerQ);
			output.writeInt(headerJ);
			output.writeInt(headerO);
			output.writeInt(headerN);
			output.writeInt(headerX);
			output.writeInt(headerI);
			output.writeInt(headerH);
			output.writeInt(headerB);
			output.writeInt(headerC);
			output.writeInt(headerE);
			output.writeInt(headerU);
			output.writeInt(headerW);
			output.writeInt(headerV);
			// Closing flushes the buffer; without it the buffered ints would not reach the file.
			output.close();
		} catch (FileNotFoundException e) {
			// Failures to open or write the file are rethrown as ExecutionException wrapping the
			// original exception.
			throw new ExecutionException(e);
		} catch (IOException e) {
			throw new ExecutionException(e);
		}
	}

	void setHeaderA(int value) {
		this.headerA = value;
	}

	void setHeaderB(int value) {
		this.headerB = value;
	}

	void setHeaderC(int value) {
		this.headerC = value;
	}

	void setHeaderD(int value) {
		this.headerD = value;
	}

	void setHeaderE(int value) {
		this.headerE = value;
	}

	void setHeaderF(int value) {
		this.headerF = value;
	}

	void setHeaderG(int value) {
		this.headerG = value;
	}

	void setHeaderH(int value) {
		this.headerH = value;
	}

	void setHeaderI(int value) {
		this.headerI = value;
	}

	void setHeaderJ(int value) {
		this.headerJ = value;
	}

	void setHeaderK(int value) {
		this.headerK = value;
	}

	void setHeaderL(int value) {
		this.headerL = value;
	}

	void setHeaderM(int value) {
		this.headerM = value;
	}

	void setHeaderN(int value) {
		this.headerN = value;
	}

	void setHeaderO(int value) {
		this.headerO = value;
	}

	void setHeaderP(int value) {
		this.headerP = value;
	}

	void setHeaderQ(int value) {
		this.headerQ = value;
	}

	void setHeaderR(int value) {
		this.headerR = value;
	}

	void setHeaderS(int value) {
		this.headerS = value;
	}

	void setHeaderT(int value) {
		this.headerT = value;
	}

	void setHeaderU(int value) {
		this.headerU = value;
	}

	void setHeaderV(int value) {
		this.headerV = value;
	}

	void setHeaderW(int value) {
		this.headerW = value;
	}

	void setHeaderX(int value) {
		this.headerX = value;
	}

	/**
	 * types is written sixth in save, between headerK and headerD.
	 */
	void setTypes(int value) {
		this.types = value;
	}

	void setHeaderZ(int value) {
		this.headerZ = value;
	}

	void setHeaderY(int value) {
		this.headerY = value;
	}

	void setHeaderAB(int value) {
		this.headerAB = value;
	}

	void setHeaderAA(int value) {
		this.headerAA = value;
	}

	void setHeaderAC(int value) {
		this.headerAC = value;
	}

	void setHeaderAD(int value) {
		this.headerAD = value;
	}
}
