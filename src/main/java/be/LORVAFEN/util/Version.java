package be.LORVAFEN.util;

/**
 * Version object of the product.<br>
 * An object which wraps the full version integer into a major
 * and minor version
 */
public class Version implements Comparable {
	/**
	 * Version 1.5
	 */
	public static final Version ONE_FIVE = new Version((short) 1, (short) 5);
	/**
	 * Version 1.4
	 */
	public static final Version ONE_FOUR = new Version((short) 1, (short) 4);
	/**
	 * Version 1.1
	 */
	public static final Version ONE_ONE = new Version((short) 1, (short) 1);
	/**
	 * Version 1.3
	 */
	public static final Version ONE_THREE = new Version((short) 1, (short) 3);
    /**
	 * Version 1.2
	 */
	public static final Version ONE_TWO = new Version((short) 1, (short) 2);
	/**
	 * Version 1.0
	 */
	public static final Version ONE_ZERO = new Version((short) 1, (short) 0);

	/**
	 * The major version.
	 */
	private short majorVersion;

	/**
	 * The minor version.
	 */
	private short minorVersion;

	/**
	 * Construct a full version from 4 bytes.
	 * 
	 * @param full
	 *            The full version, major in the high and minor in the low 16 bits
	 */
	public Version(int full) {
		// E.g. 0x00010005 gives 1.5; a low half with bit 15 set becomes a negative minor and
		// throws.
		this((short) (full >>> 16), (short) (full & 0xffff));
	}

	/**
	 * Construct the version from it's major and minor parts.
	 * 
	 * @param major The major version component.
	 * @param minor The minor version component.
	 */
	public Version(short major, short minor) {
		// A negative minor would be sign-extended in getFullVersion and overwrite the major bits,
		// so it is refused here.
		if (major < 1 || minor < 0) {
			throw new IllegalArgumentException(
					Integer.toString(major) + '.' + Integer.toString(minor));
		}

		this.majorVersion = major;
		this.minorVersion = minor;
	}

	/**
	 * compareTo object implemented to be compatible with Comparable interface.
	 * 
	 * @param ver
	 *            The version to commpare this object with
	 * @return 0 if they're equals, -1 if this ver is lower than the given ver,
	 *         else return 1
	 */
	public final int compareTo(final Version ver) {
		// Orders by major, then minor, consistently with equals.
		if (equals(ver)) {
			return 0;
		}
		if (isBefore(ver)) {
			return -1;
		}

		return 1;
	}

	/**
	 * Check if 2 version objects are equals, or in other words, both components
	 * of the version are equal.
	 * 
	 * @param o
	 *            The version object to compare to (it`s required to be a
	 *            Version).
	 * @return true if the 2 version objects are equal, else false
	 */
	@Override
	public final boolean equals(final Object o) {
		if (o instanceof Version) {
			final Version ver = (Version) o;
			if (ver.majorVersion == majorVersion
					&& ver.minorVersion == minorVersion) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Get the integer format of the version.<br>
	 * Useful to compare with other version objects.
	 * 
	 * @return The full (integer) version of this version object
	 */
	public final int getFullVersion() {
		// E.g. 1.5 gives 0x00010005 = 65541; with major at least 1 and minor non-negative, full
		// versions sort in the same order as versions.
		return (majorVersion << 16) | minorVersion;
	}

	/**
	 * Get the lowest version between the current and the version as parameter of
	 * this method.
	 * 
	 * @param ver
	 *            The other version to compare lowest with.
	 * @return The lowest version object from this or ver.
	 */
	public final Version getLowest(final Version ver) {
		// On equal versions ver is returned, not this.
		if (isBefore(ver)) {
			return this;
		}

		return ver;
	}

	/**
	 * Get the major version component of the version.
	 * 
	 * @return The major version component.
	 */
	public final short getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Get the minor version component of the version.
	 * 
	 * @return The minor version component.
	 */
	public final short getMinorVersion() {
		return minorVersion;
	}

	/**
	 * Hashcode interface. Get the hashcode used to generate a hash for (large)
	 * collections.
	 * 
	 * @return The integer hash based on major and minor version fields.
	 */
	@Override
	public final int hashCode() {
		// Equal versions give equal full versions, and distinct versions distinct ones.
		return getFullVersion();
	}

	/**
	 * Check if this version object is the same or later than the version as
	 * parameters of this method.
	 * 
	 * @param major
	 *            The major version to compare to.
	 * @param minor
	 *            The minor version to compare to.
	 * @return true if the current object version fields are later then or the
	 *         same as the given versions as parameter of this method, else
	 *         false.
	 */
	public final boolean isAtLeast(final short major, final short minor) {
		// For the same arguments this is always the negation of isBefore.
		if (majorVersion > major) {
			return true;
		} else if (majorVersion == major) {
			if (minorVersion >= minor) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if this version object is the same or later than the version as
	 * parameter of this method.
	 * 
	 * @param ver
	 *            The version object to compare to
	 * @return true if the current object version fields are later then or the
	 *         same as the given version as parameter of this method, else
	 *         false.
	 */
	public final boolean isAtLeast(final Version ver) {
		return isAtLeast(ver.majorVersion, ver.minorVersion);
	}

	/**
	 * Check if this version object is earlier than the version as
	 * parameters of this method.
	 * 
	 * @param major
	 *            The major version to compare to.
	 * @param minor
	 *            The minor version to compare to.
	 * @return true if the current object version fields are earlier than the
	 *         given versions as parameter of this method, else false.
	 */
	public final boolean isBefore(final short major, final short minor) {
		if (majorVersion < major) {
			return true;
		} else if (majorVersion == major) {
			if (minorVersion < minor) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if this version object is earlier than the version as
	 * parameter of this method.
	 * 
	 * @param ver
	 *            The version object to compare to
	 * @return true if the current object version fields are earlier than the
	 *         version object as parameter of this method, else false.
	 */
	public final boolean isBefore(final Version ver) {
		return isBefore(ver.majorVersion, ver.minorVersion);
	}

	/**
	 * Get the string format of this version. The integer values converted to
	 * string are separated with a dot.
	 * 
	 * @return The version in string format
	 */
	@Override
	public final String toString() {
		return Integer.toString(majorVersion) + '.'
				+ Integer.toString(minorVersion);
	}

	@Override
	public int compareTo(Object o) {
		// A non-Version argument throws ClassCastException, a null one NullPointerException.
		return compareTo((Version) o);
	}
}
