package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MapEntryKeyTransformer;
import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A {@link TupleBuffer} holds the value of a tuple: a mapping from attribute
 * {@link NameIdentifier}s to the {@link ValueBuffer}s of the attribute values.
 * The heading is not part of the value; it is needed only to read a tuple
 * from bytes or to print it.
 *
 * <p> Internal representation ({@link #getByteBuffer()}): for each attribute,
 * in the alphabetical order of the attribute names, the length of the value
 * (int) followed by the bytes of the value. A relation-valued or tuple-valued
 * attribute holds the internal representation of its value.
 *
 * @see RelationBuffer
 */
public class TupleBuffer extends NonScalarValueBuffer {

    /**
     * Reads a tuple in the layout of protocol 1.0: for each attribute of the
     * heading, in the heading's entry order, its escaped external
     * representation as a big UTF string.
     *
     * @see #toStream1_0(TupleBuffer, Heading, DataOutputStream)
     */
    public static TupleBuffer fromStream1_0(Heading h, DataInputStream in) throws IOException {
        // Keyed by NameIdentifier and handed to the constructor as disposable below, so it is
        // wrapped without a copy.
        Map attributeIdentifierValueMap = new HashMap();
        for (Iterator iterator = h.getEntriesWithIdentifier().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            NameIdentifier attributeNameIdentifier = (NameIdentifier) entry.getKey();
            // Values are read in the heading's entry order, the order toStream1_0 writes them in.
            // The string is read outside the try, so a read failure leaves as the stream's own
            // IOException.
            String escapedExternalRepresentation = MyDataInputStream.getBigUTFString(in);
            try {
                attributeIdentifierValueMap.put(
                    attributeNameIdentifier,
                    AbstractTypeImplementation_V0105.valueFromEscapedExternalRepresentation(
                        TypeImplementationsManager.getInstance().getTypeImplementation(
                            ((TypeDeclaration) entry.getValue()).getTypeNameIdentifier()),
                        escapedExternalRepresentation,
                        h.getHeading(attributeNameIdentifier)));
            } catch (NotFoundException e) {
                // An unknown attribute type cannot be read.
                throw new IOException(attributeNameIdentifier.getString(), e);
            } catch (InvalidValueException e) {
                // A text that is no value of the attribute's type means a malformed stream.
                throw new IOException(attributeNameIdentifier.getString() + ':' + escapedExternalRepresentation, e);
            }
        }
        // True hands the map over without a copy; nothing else holds a reference to it.
        return new TupleBuffer(true, attributeIdentifierValueMap);
    }

    /**
     * Writes the layout that fromStream1_0 reads back: for each attribute of
     * the heading, in the heading's entry order, the escaped external
     * representation of its value as a big UTF string.
     */
    public static void toStream1_0(TupleBuffer tb, Heading h, DataOutputStream out) throws IOException {
        for (Iterator iterator = h.getEntriesWithIdentifier().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            NameIdentifier attributeNameIdentifier = (NameIdentifier) entry.getKey();
            TypeDeclaration typeDeclaration = (TypeDeclaration) entry.getValue();
            // A scalar attribute is written with a null heading, and a relation- or tuple-valued
            // one with its own heading. An unknown type throws the unchecked
            // NeededTypeNotFoundException here, not an IOException.
            MyDataOutputStream.writeBigUTF(
                TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(
                    typeDeclaration.getTypeNameIdentifier()).getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(
                        tb.valueBuffer(attributeNameIdentifier),
                        typeDeclaration.isScalar() ? null : h.getHeading(attributeNameIdentifier)),
                out);
        }
    }

    /**
     * Maps each attribute name identifier to its value.
     */
    private final MyReadOnlyMap attributeIdentifierValueMap;

    /**
     * The internal representation, built when first asked for.
     */
    private ByteBuffer cachedByteBuffer;

    /**
     * Integer.MIN_VALUE means "not computed yet".
     */
    private int cachedHashCode = Integer.MIN_VALUE;

    /**
     * Constructs a tuple from a map of attribute name identifiers to value
     * buffers.
     *
     * @param isDisposable
     *        true if the caller hands the map over: it is then wrapped
     *        without a copy and must not be changed afterwards. Otherwise the
     *        map is copied.
     */
    public TupleBuffer(boolean isDisposable, Map attributeIdentifierValueMap) {
        // A MyReadOnlyMap cannot change through its own interface, so it is shared as is.
        this.attributeIdentifierValueMap =
            attributeIdentifierValueMap instanceof MyReadOnlyMap
            ? (MyReadOnlyMap) attributeIdentifierValueMap
            : new MyReadOnlyMap(isDisposable ? attributeIdentifierValueMap : new HashMap(attributeIdentifierValueMap));
    }

    /**
     * Reads a tuple of the given heading from its internal representation
     * (see {@link #getByteBuffer()}), from the buffer's position up to its
     * limit.
     *
     * @throws IllegalArgumentException
     *         if the bytes do not hold a tuple of that heading.
     */
    public TupleBuffer(Heading heading, ByteBuffer byteBuffer) {
        // Working on a slice puts the caller's position at index 0 and leaves the caller's buffer
        // where it was; the error messages print a duplicate of the original.
        ByteBuffer source = byteBuffer.slice();
        Map values = new HashMap();
        try {
            // The attribute names are visited alphabetically, the order getByteBuffer writes them in.
            for (Iterator iterator = new TreeSet(heading.getAttributeNameIdentifiers()).iterator(); iterator.hasNext();) {
                NameIdentifier attributeNameIdentifier = (NameIdentifier) iterator.next();
                // Each value has an int length before it. For example, a 4-byte value takes 00 00
                // 00 04 and then its 4 bytes. A negative length, or one past the end, makes limit
                // or position throw IllegalArgumentException, which the catch below wraps.
                final int length = source.getInt();
                ByteBuffer valueBytes = source.slice().limit(length);
                source.position(source.position() + length);
                values.put(
                    attributeNameIdentifier,
                    heading.getTypeDeclarationWithoutException(attributeNameIdentifier).getValueBuffer(valueBytes));
            }
        } catch (RuntimeException e) {
            // A short buffer or a bad length (BufferUnderflowException, IllegalArgumentException).
            throw new IllegalArgumentException(heading.toString() + ':' + MyByteBuffer.toHex(byteBuffer.duplicate()), e);
        }
        // Bytes left after the last attribute mean the buffer holds more than this heading
        // describes. With an empty heading, only an empty buffer is accepted.
        if (source.remaining() > 0)
            throw new IllegalArgumentException(heading.toString() + ':' + MyByteBuffer.toHex(byteBuffer.duplicate()));
        // The values map was built here and is not shared, so it is wrapped without a copy.
        this.attributeIdentifierValueMap = new MyReadOnlyMap(values);
    }

    /**
     * Deprecated: Use TupleBuffer(Map, int) with a map keyed by
     * {@link NameIdentifier} instead of {@link String}.
     */
    @Deprecated
    public TupleBuffer(Map attributeNameValueMap) {
        // The String keys become NameIdentifier keys in a new map. That map belongs only to this
        // tuple, so it is handed over as disposable.
        this(
            true,
            MyHashMap.createMap(
                new CollectionTransformer(
                    new MapEntryKeyTransformer(
                        StringToNameIdentifierTransformer.getInstance()
                    )
                ).transformToSet(attributeNameValueMap.entrySet())
            )
        );
    }

    /**
     * Constructs a tuple from a map of attribute name identifiers to value
     * buffers; the map is copied.
     *
     * @param attributeIdentifierValueMap the attribute values.
     * @param dummy unused; it tells this constructor from the deprecated
     *        one that takes a map keyed by String.
     */
    public TupleBuffer(Map attributeIdentifierValueMap, int dummy) {
        // False makes a copy, so later changes to the caller's map do not reach this tuple. A
        // MyReadOnlyMap is still shared as is.
        this(false, attributeIdentifierValueMap);
    }

    /**
     * Any argument that is not a TupleBuffer, including null, gives false.
     */
    @Override
    public final boolean equals(Object o) {
        return o instanceof TupleBuffer && equalsTupleBuffer((TupleBuffer) o);
    }

    /**
     * Two tuples are equal when they map the same attributes to equal values.
     * The hash codes are compared first as a quick rejection.
     */
    public final boolean equalsTupleBuffer(TupleBuffer tupleBuffer) {
        // A hash mismatch rejects early. Equal hashes still need the maps to be equal.
        return this == tupleBuffer
            || (hashCode() == tupleBuffer.hashCode()
                && attributeIdentifierValueMap.equals(tupleBuffer.attributeIdentifierValueMap));
    }

    /**
     * Returns the read-only map from attribute name identifiers to values.
     */
    public final MyReadOnlyMap getAttributeIdentifierValueMap() {
        return attributeIdentifierValueMap;
    }

    /**
     * Deprecated: Use {@link #getAttributeIdentifierValueMap()}, whose keys
     * are {@link NameIdentifier}s instead of {@link String}s.
     */
    @Deprecated
    public final Map getAttributeValueMap() {
        return MyHashMap.createMap(
            new CollectionTransformer(
                new MapEntryKeyTransformer(
                    NameIdentifierToStringTransformer.getInstance()
                )
            ).transformToSet(attributeIdentifierValueMap.entrySet())
        );
    }

    /**
     * Returns the internal representation of the tuple, positioned at 0.
     */
    @Override
    public final ByteBuffer getByteBuffer() {
        ByteBuffer result = cachedByteBuffer;
        if (result == null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // The TreeMap sorts the values by their NameIdentifier keys, so the keys must be
                // mutually comparable. This order must match the TreeSet order that the reading
                // constructor uses.
                for (Iterator iterator = new TreeMap(attributeIdentifierValueMap).values().iterator(); iterator.hasNext();) {
                    byte[] valueBytes = MyByteBuffer.getBytes(((ValueBuffer) iterator.next()).getByteBuffer());
                    out.writeInt(valueBytes.length);
                    out.write(valueBytes);
                }
                out.flush();
                // The cache is not synchronised. Concurrent first calls may each build the bytes,
                // and the last assignment is kept.
                cachedByteBuffer = result = ByteBuffer.wrap(bytes.toByteArray());
            } catch (IOException e) {
                // A ByteArrayOutputStream does not throw.
                throw new RuntimeException(e);
            }
        }
        // A duplicate has its own position and limit, so callers cannot move the cached buffer.
        // The content is still shared, though.
        return result.duplicate();
    }

    @Override
    public final int hashCode() {
        // A map whose hash really is Integer.MIN_VALUE gets rehashed on every call. The result is
        // still correct.
        if (cachedHashCode == Integer.MIN_VALUE)
            cachedHashCode = attributeIdentifierValueMap.hashCode();
        return cachedHashCode;
    }

    @Override
    public String toString() {
        return attributeIdentifierValueMap.toString();
    }

    /**
     * Returns the value of an attribute, or null if the tuple has no such
     * attribute.
     */
    public final ValueBuffer valueBuffer(NameIdentifier attributeNameIdentifier) {
        // Null comes back both for an attribute the tuple lacks and for a null key.
        return (ValueBuffer) attributeIdentifierValueMap.get(attributeNameIdentifier);
    }

    /**
     * Deprecated: Use {@link #valueBuffer(NameIdentifier)}.
     */
    @Deprecated
    public final ValueBuffer valueBuffer(String attributeName) {
        return valueBuffer(NameIdentifier.get(attributeName));
    }
}
