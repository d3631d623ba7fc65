/*
 * RecordPage passing its builder and number n to the superclass constructor.
 */
package be.LORVAFEN.server;

final class SizedEntry extends RecordPage {
	SizedEntry(long n, IndexBuilder builder) {
		super(builder, n);
	}
}
