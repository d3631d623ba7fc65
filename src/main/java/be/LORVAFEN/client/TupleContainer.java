package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.NotFoundException;

import java.util.Iterator;
import java.util.Map;

/**
 * A collection of tuple buffers that share one heading. Iterating yields each of them as a
 * {@link Tuple} of that heading.
 */
public abstract class TupleContainer implements Iterable<Tuple> {
	private final Heading heading;

	private final TupleCollectionBuffer tupleCollectionBuffer;

	public TupleContainer(Heading heading, TupleCollectionBuffer tupleCollectionBuffer) {
		this.heading = heading;
		this.tupleCollectionBuffer = tupleCollectionBuffer;
	}

	public final Heading getHeading() {
		return heading;
	}

	public final TupleCollectionBuffer getTupleCollectionBuffer() {
		return tupleCollectionBuffer;
	}

	/**
	 * The tuples in the order of the buffer's collection; a new Tuple wraps each buffer.
	 */
	@Override
	public final Iterator<Tuple> iterator() {
		final Iterator tupleBuffers = tupleCollectionBuffer.getTupleBufferCollection().iterator();
		return new Iterator<Tuple>() {
			@Override
			public boolean hasNext() {
				return tupleBuffers.hasNext();
			}

			@Override
			public Tuple next() {
				// Every call to next() makes a new Tuple around the next buffer. All of them share
				// this container's heading.
				return new Tuple(heading, (TupleBuffer) tupleBuffers.next());
			}
		};
	}

	/**
	 * Prints RELATION(heading BODY(TUPLE(A(a)B(b))...)): the heading as Heading.print gives it,
	 * then every tuple with each attribute value escaped as its type's default possrep writes it,
	 * without the type name around it.
	 */
	public final String printValueEscapedWithoutTypeNames() {
		// The starting capacity allows 256 characters per tuple, so 10 tuples start at 2560. With
		// no tuples it starts at 0, and the builder grows as needed.
		final StringBuilder sb = new StringBuilder(256 * size());
		sb.append("RELATION").append('(').append(heading.print()).append("BODY").append('(');
		for (Iterator i = tupleCollectionBuffer.getTupleBufferCollection().iterator(); i.hasNext();) {
			final TupleBuffer tupleBuffer = (TupleBuffer) i.next();
			sb.append("TUPLE").append('(');
			// Attributes are written in the heading's entry order, the same for every tuple.
			for (Iterator a = heading.getEntriesWithIdentifier().iterator(); a.hasNext();) {
				final Map.Entry attribute = (Map.Entry) a.next();
				final NameIdentifier attributeName = (NameIdentifier) attribute.getKey();
				final TypeDeclaration typeDeclaration = (TypeDeclaration) attribute.getValue();
				try {
					// Non-scalar attributes pass their own heading so nested relation values can
					// be written. Scalar attributes pass null.
					sb.append(attributeName.getString()).append('(')
						.append(TypeImplementationsManager.getInstance().getTypeImplementation(typeDeclaration.getTypeNameIdentifier())
							.getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(tupleBuffer.valueBuffer(attributeName),
								typeDeclaration.isScalar() ? null : heading.getHeading(attributeName)))
						.append(')');
				} catch (NotFoundException e) {
					// A type in the heading that has no implementation makes the checked
					// NotFoundException into an unchecked IllegalStateException.
					throw new IllegalStateException(e);
				}
			}
			sb.append(')');
		}
		// The first parenthesis closes BODY and the second closes RELATION.
		return sb.append(')').append(')').toString();
	}

	public final int size() {
		return tupleCollectionBuffer.getTupleBufferCollection().size();
	}
}
