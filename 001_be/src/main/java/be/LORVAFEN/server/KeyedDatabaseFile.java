/*
 * Singleton storage file whose page 0 holds a version int at byte 0, a masked time and marker pair
 * at byte 1024, and three 512-byte big integers from byte 2048. Those integers make two RsaKey
 * objects that share the third value as modulus. open creates the instance once; the private
 * constructor reads these fields from page 0. close, markUpgraded and markRepaired rewrite the
 * time and marker pair, the last two only after checkIntegrity passes. Gap, extent and block shape
 * queries get fixed limits.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Version;
import be.LORVAFEN.util.MyBigInteger;

import java.math.BigInteger;
import java.nio.ByteBuffer;

final class KeyedDatabaseFile extends StorageFile {

    private static final long SIGNATURE = 81985527620986980L;
    private static KeyedDatabaseFile instance;
    private static final long REPAIR_MARKER = 81985525764649247L;
    private static final long UPGRADE_MARKER = 81985521515392245L;
    /**
     * Masks stored time values; the same constant unmasks them, because XOR is its own inverse.
     */
    private static final long XOR_MASK = 0x5555555555555555L;

    /**
     * Byte offset of the time and marker pair in page 0; the big integers start 1024 bytes further
     * on.
     */
    private static final int OFFSET_KEYS = 1024;
    private static final int OFFSET_SIGNATURE = OFFSET_KEYS + 1024;

    /**
     * Only the first call's password is used, and later calls return the existing instance with
     * the argument ignored; synchronized keeps two concurrent first calls from building two
     * instances.
     */
    static synchronized KeyedDatabaseFile open(String password) {
        if (instance == null) {
            instance = new KeyedDatabaseFile(ServerEngine.lookupScalarType("FILENAME", (SessionState) null).valueOf(password));
        }
        return instance;
    }
    
    private KeyedDatabaseFile(TypedValue connectionName) {
        super(connectionName, null);
        // The marker was stored combined with the masked time, so XOR with that same stored word
        // recovers it, while XOR with XOR_MASK recovers the time.
        ByteBuffer signature = this.readPage(0);
        signature.position(OFFSET_KEYS);
        long expiry = signature.getLong();
        this.expiryTime = expiry ^ XOR_MASK;
        this.actualSignature = signature.getLong();
        this.actualSignature ^= expiry;
        signature.position(OFFSET_SIGNATURE);
        // BigInteger(byte[]) reads each 512-byte slice as a signed big-endian two's-complement
        // integer.
        byte[] buf = new byte[512];
        System.arraycopy(signature.array(), OFFSET_SIGNATURE, buf, 0, 512);
        BigInteger exp1 = new BigInteger(buf);
        buf = new byte[512];
        System.arraycopy(signature.array(), OFFSET_SIGNATURE + 512, buf, 0, 512);
        BigInteger modulus1 = new BigInteger(buf);
        buf = new byte[512];
        System.arraycopy(signature.array(), OFFSET_SIGNATURE + 1024, buf, 0, 512);
        BigInteger modulus = new BigInteger(buf);
        this.secondaryKey = new RsaKey(modulus1, modulus);
        this.primaryKey = new RsaKey(exp1, modulus);
    }

    /**
     * Passes blocksPerExtent and false to StorageFile and reads nothing from page 0, so the time,
     * marker and key fields keep their Java defaults.
     */
    KeyedDatabaseFile(TypedValue connectionName, int blocksPerExtent) {
        super(connectionName, blocksPerExtent, false);
    }

    /**
     * Throws error 130 if the stored time lies in the future, and error 131 if the stored marker is not the signature.
     */
    private void checkIntegrity() {
        if (this.expiryTime > System.currentTimeMillis()) {
            throw new DbmsRuntimeException(130L, new String[0]);
        }
        if (this.actualSignature != SIGNATURE) {
            throw new DbmsRuntimeException(131L, new String[0]);
        }
    }

    /**
     * Writes the signature as the marker of the first page.
     */
    private void writeSignature() {
        writeMarker(SIGNATURE);
    }

    // Stores the masked current time followed by the marker combined with it.
    private void writeMarker(long markerValue) {
        // Only the 16 bytes at OFFSET_KEYS change; the rest of page 0 is written back as read.
        // Example: masked time T and marker M are stored as T then M^T, which the constructor
        // turns back into M.
        ByteBuffer bb = readPage(0);
        bb.position(OFFSET_KEYS);
        long expiry = System.currentTimeMillis();
        expiry ^= XOR_MASK;
        bb.putLong(expiry);
        bb.putLong(markerValue ^ expiry);
        writePageForced(bb, 0);
    }
    /**
     * Writes the signature and closes this file.
     */
    @Override
    void close() {
        writeSignature();
        super.close();
    }

    final Version getVersion() {
        ByteBuffer bb = readPage(0);
        // The version is the int at byte 0 of page 0; rewind resets the buffer position before the
        // read.
        int version = ((ByteBuffer) bb.rewind()).getInt();
        return ConcreteSpaceContext.decodeVersion(version);
    }

    long getExpiry() {
        return this.expiryTime;
    }

    /**
     * Unmasked time read from page 0; checkIntegrity rejects it when it is later than the current
     * clock.
     */
    private long expiryTime;
    private long actualSignature;
    private RsaKey secondaryKey;
    private RsaKey primaryKey;

    @Override
    GapSettings getGapInfo(int foo, SessionState session) {
        // Returns the same fixed depth and fanout for every level and session.
        return new GapSettings(MAX_DEPTH, MIN_FANOUT);
    }

    @Override
    int getExtentsCount(int n, SessionState sessionState) {
        // Always MAX_KEYS, whatever the arguments are.
        return MAX_KEYS;
    }

    static final int MIN_FANOUT = 4;
    static final int MAX_DEPTH = 7;
    static final int MAX_KEYS  = 30;

    String getKeyFingerprint() {
        // The text is the primary key's exponent, a dot, then its modulus, each formatted through
        // MyBigInteger.toString.
        StringBuffer b = new StringBuffer();
        b.append(MyBigInteger.toString(this.primaryKey.getExponent()));
        b.append('.');
        b.append(MyBigInteger.toString(this.primaryKey.getModulus()));
        return b.toString();
    }

    @Override
    BlockShape getGapInfoSecondary(int level, SessionState ts) {
        return new BlockShape(MAX_DEPTH, MIN_FANOUT);
    }

    /**
     * Returns the key built from the second and third stored integers.
     */
    RsaKey getKey() {
        return this.secondaryKey;
    }

    void markUpgraded() {
        checkIntegrity();
        writeMarker(UPGRADE_MARKER);
    }

    void markRepaired() {
        checkIntegrity();
        writeMarker(REPAIR_MARKER);
    }

    void setVersion(Version version) {
        ByteBuffer bb = readPage(0);
        // Stores the encoded version plus 254 as the first int of page 0.
        int b = ServerEngine.encodeVersion(version);
        ((ByteBuffer) bb.rewind()).putInt(b + 254);
        writePageForced(bb, 0);
    }

    /**
     * Each value is copied right-aligned into its own 512-byte slot, in the order modulus,
     * exponent1, exponent2; a shorter value leaves the leading bytes of its slot as they were.
     */
    void writeKeys(BigInteger exponent1, BigInteger exponent2, BigInteger modulus) {
        ByteBuffer bb = readPage(0);
        bb.position(OFFSET_SIGNATURE);
        byte[] b = modulus.toByteArray();
        System.arraycopy(b, 0, bb.array(), OFFSET_SIGNATURE + (512 - b.length), b.length);
        b = exponent1.toByteArray();
        System.arraycopy(b, 0, bb.array(), OFFSET_SIGNATURE + (1024 - b.length), b.length);
        b = exponent2.toByteArray();
        System.arraycopy(b, 0, bb.array(), OFFSET_SIGNATURE + (1536 - b.length), b.length);
        writePageForced(bb, 0);
    }

}
