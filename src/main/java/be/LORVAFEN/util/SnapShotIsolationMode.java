package be.LORVAFEN.util;

/**
 * Enum for Snapshot Isolation
 */
public enum SnapShotIsolationMode {
	/**
	 * There are only two values, so this works as an on/off switch.
	 */
	ON, OFF
}
