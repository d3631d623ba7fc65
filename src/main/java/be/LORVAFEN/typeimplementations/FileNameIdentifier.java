/*
 * Case-insensitive file name key: the name is upper-cased and interned, and its value buffer is
 * built from that normalized form, so equality and hashing ignore case.
 */
package be.LORVAFEN.typeimplementations;

public final class FileNameIdentifier {
	private final String string;
	private final ValueBuffer valueBuffer;

	private int cachedHashCode = Integer.MIN_VALUE;

	/**
	 * Reads the Java string out of vb and normalizes it through the String constructor, so the
	 * stored buffer is rebuilt rather than taken from vb.
	 */
	public FileNameIdentifier(ValueBuffer vb) {
		this(DbmsFilenameImplementation.getJavaString(vb));
	}

	public FileNameIdentifier(final String string) {
		this.string = string.toUpperCase().intern();
		this.valueBuffer = DbmsFilenameImplementation.getValueBufferWithoutException(this.string);
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof FileNameIdentifier && this.equalsNameIdentifier((FileNameIdentifier)o);
	}

	public boolean equalsNameIdentifier(final FileNameIdentifier nameIdentifier) {
		// The cached hash is compared first as a quick rejection; strings are compared only when
		// the hashes match.
		return this.hashCode() == nameIdentifier.hashCode() && string.equals(nameIdentifier.string);
	}

	public final String getString() {
		return string;
	}

	public ValueBuffer getValueBuffer() {
		return valueBuffer;
	}

	@Override
	public int hashCode() {
		// Integer.MIN_VALUE marks a hash code that has not been computed yet.
		return cachedHashCode == Integer.MIN_VALUE? (cachedHashCode = valueBuffer.hashCode()) : cachedHashCode;
	}

	@Override
	public String toString() {
		return string;
	}
}
