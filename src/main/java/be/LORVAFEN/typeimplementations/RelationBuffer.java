/*
 * RelationBuffer keeps a read-only set of tuple buffers and converts it to and from two binary
 * layouts. The stream layout is a tuple count followed by marker-prefixed tuples. The byte-buffer
 * layout repeats a marker, a length and the tuple bytes until the end. Every constructor ends with
 * a single MyReadOnlySet, and equality and the cached hash go by that set.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.MyReadOnlySet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A {@link RelationBuffer} is a set of {@link TupleBuffer}s with identical {@link Heading}s.
 * 
 * @see TupleBuffer
 * 
 */
public final class RelationBuffer extends TupleCollectionBuffer { 
	
	/**
	 * Reading stops once the set holds tupleCnt tuples, so duplicate tuples cause extra entries to
	 * be read. A wrong marker throws IOException; an early end of stream is swallowed and then
	 * caught by the count check below.
	 */
	public static Set fromStream1_0(Heading h, DataInputStream in) throws IOException {
		Set r = new LinkedHashSet();
		final int tupleCnt = in.readInt();
		try {
			while (r.size() < tupleCnt) 
				if (in.readShort() == (short)0xEEEE)
					r.add(TupleBuffer.fromStream1_0(h, in));
				else throw new IOException();
		}
		catch (EOFException e) { }
		if (tupleCnt == r.size())
			return r;
		throw new IllegalArgumentException(Integer.toString(tupleCnt) + ',' + Integer.toString(r.size()));
	}

	public static void toStream1_0(Collection c, Heading h, DataOutputStream out) throws IOException {
		out.writeInt(c.size());
		for (TupleBuffer tb : (Collection<TupleBuffer>)c) {
			out.writeShort((short)0xEEEE);
			TupleBuffer.toStream1_0(tb, h, out);
		}
	}

	private MyReadOnlySet tupleBufferSet;
	
	public RelationBuffer(Collection<TupleBuffer> c) {
		this(c,false);
	}

	public RelationBuffer(Collection<TupleBuffer> c, boolean isDisposable) {
		// A Set is kept with the caller's flag; any other collection is copied into a new HashSet,
		// which drops duplicates, and that private copy counts as disposable.
		this(c instanceof Set ? (Set<TupleBuffer>)c : new HashSet(c), c instanceof Set ? isDisposable : true);
	}

	public RelationBuffer(Heading heading, ByteBuffer byteBuffer) {
		Set<TupleBuffer> tbs = new HashSet();
		while (byteBuffer.remaining() > 0) {
			if (byteBuffer.getShort() != (short)0xEEEE)
				throw new IllegalArgumentException(MyByteBuffer.toHex(byteBuffer));
			final int length = byteBuffer.getInt();
			// The slice is limited to length bytes from the current position; the position then
			// moves past them, so the next entry starts at its marker.
			tbs.add(new TupleBuffer(heading, byteBuffer.slice().limit(length)));
			byteBuffer.position(byteBuffer.position()+length);
		}
		this.tupleBufferSet = new MyReadOnlySet(tbs);
	}
	
	public RelationBuffer(Set<TupleBuffer> tbs) {
		this(tbs,false);
	}
	
	public RelationBuffer(Set<TupleBuffer> tbs, boolean isDisposable) {
		// An existing MyReadOnlySet is reused as it is; any other set is copied before wrapping
		// unless isDisposable is true.
		this.tupleBufferSet = tbs instanceof MyReadOnlySet ? (MyReadOnlySet)tbs : new MyReadOnlySet(isDisposable ? tbs : new HashSet(tbs));
	}

	public final boolean equals(Object rhs) {
		if (rhs instanceof RelationBuffer && equalsRelationBuffer((RelationBuffer)rhs))
			return true;
		return false;
	}

	public final boolean equalsRelationBuffer(RelationBuffer that) {
		if (this.hashCode() == that.hashCode() && tupleBufferSet.equals(that.tupleBufferSet))
			return true;
		return false;
	}

	public MyReadOnlyCollection getTupleBufferCollection() {
		return tupleBufferSet;
	}

	public final MyReadOnlySet getTupleBufferSet() {
		return tupleBufferSet;
	}
	
	private int cachedHash = Integer.MIN_VALUE;

	@Override
	public final int hashCode() {
		if (cachedHash == Integer.MIN_VALUE)
			cachedHash = this.tupleBufferSet.hashCode();
		return cachedHash;
	}
	
	public String toString() {
		return tupleBufferSet.toString();
	}
}
