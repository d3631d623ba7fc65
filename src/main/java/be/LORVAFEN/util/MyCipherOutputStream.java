package be.LORVAFEN.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Encrypts written bytes block by block with modPow. Each block is framed by two 4-byte big-endian
 * lengths so a reader can split the stream.
 */
public class MyCipherOutputStream extends FilterOutputStream {

	private int bufferPos = 0; // Position in the buffer

	private byte[] buffer; // Buffer for plaintext

	private BigInteger exponent; // Encryption exponent

	private BigInteger modulus; // Encryption modulus

	public MyCipherOutputStream(OutputStream out, BigInteger exponent, BigInteger modulus) {
		super(out);
		this.exponent = exponent;
		this.modulus = modulus;
		// Block size is the modulus bit length rounded down to whole 4-byte words, e.g. 1024 bits
		// gives 128 bytes.
		buffer = new byte[(modulus.bitLength() / 32) * 4];
	}

	private void writeBlock(byte[] b) throws IOException {

		// A first byte of 0x80 or more makes this negative. Only its magnitude is encrypted, and
		// the sign travels in the length header.
		BigInteger plain = new BigInteger(b);

		int s = 1;
		if (plain.signum() < 0) {
			s = -1;
			plain = plain.negate();
		}

		BigInteger ciphered = plain.modPow(exponent, modulus);

		byte[] c = ciphered.toByteArray();

		// Write the size of the plaintext block in bytes, negated for a negative value
		int x = b.length * s;
		out.write(((x >> 24) & 0xff)); // MSB
		out.write(((x & 0x00ff0000) >> 16));
		out.write(((x & 0x0000ff00) >> 8));
		out.write((x & 0x000000ff)); // LSB

		// Write the cipher chunk size in bytes
		int y = c.length;
		out.write(((y >> 24) & 0xff)); // MSB
		out.write(((y & 0x00ff0000) >> 16));
		out.write(((y & 0x0000ff00) >> 8));
		out.write((y & 0x000000ff)); // LSB

		out.write(c);

		// Both the full-buffer path and flushBuffer rely on this reset to start the next block.
		bufferPos = 0;
	}

	private void flushBuffer() throws IOException {
		if (bufferPos > 0) {
			// Trim buffer to match written bytes
			byte[] b = new byte[bufferPos];
			System.arraycopy(buffer, 0, b, 0, bufferPos);
			// The last, partial block is trimmed so its header records only the bytes actually
			// written.
			writeBlock(b);
		}
	}

	public void close() throws IOException {
		flushBuffer();
		this.out.close();
	}

	public void flush() throws IOException {
		flushBuffer();
		this.out.flush();
	}

	public void write(int b) throws IOException {
		buffer[bufferPos++] = (byte) (b & 0xff);
		if (bufferPos >= buffer.length)
			writeBlock(buffer);
	}
}
