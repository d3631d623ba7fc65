/*
 * Tests whether the first interval lies within the second by handing a reordered copy of the
 * arguments to a contains operator over the same interval type, so no interval logic lives here.
 * The contains operator is never written out; the constructor and readExternal each build it from
 * the interval type, and the result type is BOOLEAN.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * WITHIN: whether the first interval lies within the second, which is CONTAINS with the arguments
 * swapped. An empty first interval lies within any interval.
 */
public final class IntervalWithinOperatorImplementation implements IntervalOperatorImplementation {

	/**
	 * One BOOLEAN declaration shared by every instance, returned as is by
	 * getReturnTypeDeclaration.
	 */
	private static final TypeDeclaration returnType = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;
	private IntervalContainsOperatorImplementation containsOperator;

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public IntervalWithinOperatorImplementation() {
	}

	public IntervalWithinOperatorImplementation(IntervalTypeImplementation intervalType) {
		this.intervalType = intervalType;
		String intervalTypeName = intervalType.getTypeName();
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
		containsOperator = new IntervalContainsOperatorImplementation(intervalType);
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		// A new list is built instead of reordering argumentValues, so the caller's list keeps its
		// order. Arguments (A, B) become (B, A), and the result is CONTAINS(B, A); only the first
		// and last elements are read.
		LinkedList swappedArgumentValues = new LinkedList();
		swappedArgumentValues.addLast(argumentValues.getLast());
		swappedArgumentValues.addLast(argumentValues.getFirst());
		return containsOperator.executeOperator(swappedArgumentValues);
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnType;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	@Override
	public String getSignature() {
		// With interval type name T the signature is "WITHIN_T_T".
		return "WITHIN_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	/**
	 * Reads in the same order writeExternal writes: the type name, then the interval type.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException {
		String intervalTypeName = MyDataInputStream.getSmallUTFString(in);
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
		try {
			intervalType = (IntervalTypeImplementation) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		// Must follow reading intervalType, from which the contains operator is rebuilt.
		containsOperator = new IntervalContainsOperatorImplementation(intervalType);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Only the type name and the interval type are stored; the contains operator is recomputed
		// on reading.
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		out.writeObject(intervalType);
	}
}
