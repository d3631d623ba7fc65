package be.RENROVEX.PresentationLayer;

/**
 * A class to store an interface version. It is composed of two parts: major and minor.<ul>
 * <li>the major version number must be at least 1
 * <li>the minor version number must be non-negative
 * </ul>
 */
public class Version implements Comparable<Version> {

	public static final Version ONE_ONE = new Version((short) 1, (short) 1);
	public static final Version ONE_THREE = new Version((short) 1, (short) 3);
	public static final Version ONE_TWO = new Version((short) 1, (short) 2);
	public static final Version ONE_ZERO = new Version((short) 1, (short) 0);
	
	private short majorVersion, minorVersion;
	
	/**
	 * The upper 16 bits are the major version and the lower 16 bits the minor version. For
	 * example, 0x00010003 gives 1.3. A half above 0x7FFF becomes a negative short and is rejected.
	 */
	public Version(int fullVersion) {
		this((short) (fullVersion >>> 16), (short) (fullVersion & 0xFFFF));
	}
	
	/**
	 * Throws IllegalArgumentException when major is below 1 or minor is negative.
	 */
	public Version(short majorVersion, short minorVersion) {
		if (majorVersion < 1 || minorVersion < 0)
			throw new IllegalArgumentException();
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	/**
	 * Consistent with equals. A null argument throws NullPointerException in isBefore.
	 */
	@Override
	public int compareTo(Version o) {
		if (equals(o))
			return 0;
		if (isBefore(o))
			return -1;
		return 1;
	}
	
	/** {@inheritDoc}
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Version) {
			Version otherVersion = (Version) obj;
			if (otherVersion.majorVersion != this.majorVersion || otherVersion.minorVersion != this.minorVersion)
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * @return the complete version information as a single integer, where the two most significant bytes
	 * 	represent the major version and the two least significant bytes the minor version
	 */
	public int getFullVersion() {
		// Inverse of the int constructor. For example, 1.2 gives 0x00010002, which is 65538. A
		// non-negative minor never sign-extends into the major bits.
		return (this.majorVersion << 16) | this.minorVersion;
	}
	
	/**
	 * For equal versions the argument is returned.
	 */
	public Version getLowest(Version otherVersion) {
		if (isBefore(otherVersion))
			return this;
		return otherVersion;
	}
	
	public short getMajorVersion() {
		return majorVersion;
	}

	public short getMinorVersion() {
		return minorVersion;
	}
	
	/** {@inheritDoc}
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Equal versions share a full version, so they hash alike.
		return getFullVersion();
	}
	
	public boolean isBefore(short majorVersion, short minorVersion) {
		if (this.majorVersion < majorVersion || (this.majorVersion == majorVersion &&
													this.minorVersion < minorVersion))
			return true;
		return false;
	}
	
	public boolean isBefore(Version otherVersion) {
		if (this.majorVersion < otherVersion.majorVersion || (this.majorVersion == otherVersion.majorVersion &&
				this.minorVersion < otherVersion.minorVersion))
			return true;
		return false;
	}

	public String toString() {
		return Integer.toString(this.majorVersion)
				+ '.' + Integer.toString(this.minorVersion);
	}
	
}
