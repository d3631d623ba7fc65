/*
 * Models the two change kinds, DELETE and INSERT, as two shared instances with codes 1 and 2. Each
 * instance caches the DBMS integer value buffer of its code. Lookups by code, by name or by a
 * buffered integer return those same instances. Equality and hashing go by the code alone.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Arrays;

final class ChangeKind {

	private int code;
	private ValueBuffer valueBuffer;
	static ChangeKind fromCode(int n) {
		switch (n) {
		case deleteCode : return DELETE;
		case insertCode : return INSERT;
		default : throw new IllegalArgumentException(Integer.toString(n));
		}
	}
	
	/**
	 * Matching ignores case because the name is upper-cased first. A null name throws
	 * NullPointerException, and an unknown name throws IllegalArgumentException.
	 */
	static ChangeKind fromName(String name) {
		// index into names, not the numeric code
		switch (Arrays.asList(names).indexOf(name.toUpperCase())) {
		case 0 : return DELETE;
		case 1 : return INSERT;
		default : throw new IllegalArgumentException(name);
		}
	}
	
	static ChangeKind fromValueBuffer(ValueBuffer vb) {
		return fromCode(DbmsIntImplementation.getJavaInt(vb));
	}
	
	static private final int deleteCode = 1; static private final int insertCode = 2;
	final static private String names[] = {"DELETE", "INSERT"}; //$NON-NLS-1$ //$NON-NLS-2$
	final static ChangeKind DELETE = new ChangeKind(deleteCode);
	final static ChangeKind INSERT = new ChangeKind(insertCode);
	
	private ChangeKind(int n) {
		code = n;
		valueBuffer = DbmsIntImplementation.getValueBuffer(n);
	}
	
	Object opposite() {
		// Swaps the codes by subtraction: DELETE (1) gives 3-1 = 2, which is INSERT, and INSERT
		// (2) gives 3-2 = 1, which is DELETE.
		return ChangeKind.fromCode(3-code);
	}
	
	ValueBuffer getValueBuffer() {
		return valueBuffer;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof ChangeKind && code == ((ChangeKind) other).code) return true;
		else return false;
	}
	
	@Override
	public int hashCode() {
		return code;
	}
	
	@Override
	public String toString() {
		// names is indexed from zero while codes start at 1, so code 2 reads names[1], which is
		// "INSERT".
		return names[code-1];
	}
	
}
