/*
 * Turns a stream of blocks in the layout MyCipherOutputStream writes back into plain bytes.
 * readBlock parses one header (a signed plaintext length and a ciphertext length, each four bytes
 * big-endian), applies modPow to the ciphertext and right-aligns the result in buffer. read drains
 * buffer and calls readBlock whenever it is exhausted. bufferPos starts at -1 so the first read
 * loads a block.
 */
package be.LORVAFEN.util;

import be.LORVAFEN.util.NotFoundException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class MyCipherInputStream extends FilterInputStream {

	private int bufferPos = -1;

	private byte[] buffer;

	private BigInteger exponent;

	private BigInteger modulus;

	public MyCipherInputStream(InputStream in, BigInteger exponent, BigInteger modulus) {
		super(in);
		this.exponent = exponent;
		this.modulus = modulus;
	}

	
	private void readBlock() throws NotFoundException, IOException {
		// Read-in the block size in bytes, negative for a negative block value
		int blocksize1 = in.read();
		if (blocksize1 < 0)
			throw new NotFoundException();

		int blocksize2 = in.read();
		int blocksize3 = in.read();
		int blocksize4 = in.read();

		if (blocksize2 < 0 || blocksize3 < 0 || blocksize4 < 0)
			throw new IOException();

		// The first byte carries the sign: FF FF FF FC gives -4, a four-byte block whose value was
		// negative.
		int bs = (blocksize1 << 24) + (blocksize2 << 16) + (blocksize3 << 8)
				+ blocksize4;

		boolean neg = false;
		if (bs < 0) {
			bs = -bs;
			neg = true;
		}

		// A 1024-bit modulus gives 1024 / 8 + 1 = 129, the largest block or chunk length accepted;
		// negating Integer.MIN_VALUE leaves it negative, so bs <= 0 also rejects it.
		int maxBlockLength = modulus.bitLength() / 8 + 1;
		if (bs <= 0 || bs > maxBlockLength)
			throw new IOException();

		buffer = new byte[bs];

		// Read-in the chunk size in bytes
		blocksize1 = in.read();
		blocksize2 = in.read();
		blocksize3 = in.read();
		blocksize4 = in.read();

		if (blocksize1 < 0 || blocksize2 < 0 || blocksize3 < 0 || blocksize4 < 0)
			throw new IOException();

		int cs = (blocksize1 << 24) + (blocksize2 << 16) + (blocksize3 << 8)
				+ blocksize4;

		if (cs <= 0 || cs > maxBlockLength)
			throw new IOException();

		BigInteger maxMod = BigInteger.valueOf(2).pow(8 * cs);
		if (modulus.compareTo(maxMod) >= 0)
			throw new IOException();

		byte[] b = new byte[cs];

		if (in.read(b) < b.length)
			throw new IOException();

		BigInteger ciphered = (new BigInteger(b)).modPow(exponent, modulus);
		byte[] result = ciphered.toByteArray();
		// The magnitude is negated back, and filling buffer with 0xff makes the unused leading
		// bytes a sign extension; for a positive value the fresh array's zeros pad it instead.
		if (neg) {
			result = (new BigInteger(result)).negate().toByteArray();
			// Sign-extend the shortened two's-complement value
			Arrays.fill(buffer, (byte) 0xff);
		}
		if (result.length > buffer.length)
			throw new IOException();
		// A one-byte result 0x05 in a three-byte buffer becomes 00 00 05.
		System.arraycopy(result, 0, buffer, buffer.length - result.length, result.length);
		bufferPos = 0;
	}

	public int read() throws IOException{
		// NotFoundException only arises when the first header byte is missing, so a stream ending
		// between blocks yields -1, while one cut inside a block raises IOException.
		if (bufferPos < 0 || bufferPos >= buffer.length) {
			try {
				readBlock();
			} catch (NotFoundException e) {
				return -1; // end of the underlying stream
			}
		}
		return buffer[bufferPos++] & 0xff;
	}

	public int read(byte[] b) throws IOException{
		return read(b, 0 ,b.length);
	}

	/**
	 * Bytes come through read() one at a time, so a request can span blocks; -1 is returned only
	 * when nothing was copied.
	 */
	public int read(byte[] b, int off, int len) throws IOException{
		int i = off;
		for (; i < off+len; ++i) {
			int v = read();
			if(v < 0){
				//EOF
				return (i == off ? -1 : i-off);
			}
			b[i] = (byte)v;
		}
		return len;
	}



}
