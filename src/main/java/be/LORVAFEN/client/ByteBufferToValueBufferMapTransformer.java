package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.Transformer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Transforms a java.nio.ByteBuffer object into a value buffer map.
 */
public class ByteBufferToValueBufferMapTransformer extends Transformer {
	
	/**
	 * The attribute names and their type declarations, in encoding order.
	 */
	private MyReadOnlyLinkedHashMap layout;
	
	/**
	 * Uses a read-only copy of the given map as layout.
	 */
	public ByteBufferToValueBufferMapTransformer(LinkedHashMap map) {
		this.layout = new MyReadOnlyLinkedHashMap(map);
	}
	
	/**
	 * Uses the given map as layout.
	 */
	public ByteBufferToValueBufferMapTransformer(MyReadOnlyLinkedHashMap mrlhm) {
		this.layout = mrlhm;
	}

	@Override
	public Object transform(Object object) {
		return this.transform((ByteBuffer)object);
	}
	
	/**
	 * Transforms the given java.nio.ByteBuffer to a ValueBuffer map according to the
	 * given layout.
	 */
	public HashMap transform(ByteBuffer buffer) {
		// A HashMap does not keep the layout order. Only the decoding walk follows it.
		HashMap result = new HashMap();
		ByteBuffer codingBuffer;
		// Offsets are counted from index 0, whatever the buffer's position was on entry. The
		// buffer's position is changed as a side effect.
		int byteBufferStartIndex = 0;
        for (Iterator i1 = this.layout.entrySet().iterator(); i1.hasNext();) {
			Map.Entry attribute = (Map.Entry) i1.next();
			TypeDeclaration td = (TypeDeclaration) attribute.getValue();
			AbstractTypeImplementation_V0105 imp = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(td.getTypeNameIdentifier());
			if (imp.hasVariableLengthEncoding()) {
				// a 4-byte length precedes the encoding:
				buffer.position(byteBufferStartIndex);
				// The length is read in the buffer's byte order, big-endian unless the caller
				// changed it.
				int encodingLength = buffer.getInt();
				buffer.position(byteBufferStartIndex+4);
				// The slice shares content with the buffer. Setting the limit beyond the remaining
				// bytes throws IllegalArgumentException.
				codingBuffer = buffer.slice();
				codingBuffer.limit(encodingLength);
				// For example, a fixed 4-byte attribute followed by a variable one of length 5
				// gives slices at 0 and 8, and the next start is 13.
				byteBufferStartIndex+=(4+encodingLength);
			} else {
				// fixed length encoding:
				int encodingLength = imp.getEncodingLength();
				buffer.position(byteBufferStartIndex);
				codingBuffer = buffer.slice();
				codingBuffer.limit(encodingLength);
				byteBufferStartIndex+=encodingLength;
			}
			result.put((NameIdentifier) attribute.getKey(),td.getValueBuffer(codingBuffer));
		}
		return result;
	}


}
