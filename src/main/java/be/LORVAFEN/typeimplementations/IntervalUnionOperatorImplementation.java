/*
 * Computes the union of two intervals of one interval type by first asking the merges operator
 * whether they merge and, only if they do, returning their span from a span operator built over
 * the same type. Both arguments and the result share the single type name held in
 * argumentTypeNames. The span operator is never serialized: the two-argument constructor and
 * readExternal each rebuild it from the interval type, so it is ready once either has run.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyMessageFormat;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * IUNION: the union of two intervals that merge (overlap or meet), which is their span. Two
 * intervals that do not merge have no interval as their union and are refused.
 */
public final class IntervalUnionOperatorImplementation implements IntervalOperatorImplementation {

	/**
	 * Both entries hold the same interval type name; the signature and the return type are taken
	 * from index 0.
	 */
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;
	private IntervalMergesOperatorImplementation mergesOperator;
	private IntervalSpanOperatorImplementation spanOperator;

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public IntervalUnionOperatorImplementation() {
	}

	public IntervalUnionOperatorImplementation(IntervalTypeImplementation intervalType, IntervalMergesOperatorImplementation mergesOperator) {
		this.intervalType = intervalType;
		this.mergesOperator = mergesOperator;
		// The span operator is derived from the interval type alone, which is why writeExternal
		// does not store it.
		this.spanOperator = new IntervalSpanOperatorImplementation(intervalType);
		String intervalTypeName = intervalType.getTypeName();
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		// The merges result arrives as a DBMS boolean value and is turned into a Java boolean; a
		// non-merging pair ends in IllegalArgumentException whose message shows both intervals in
		// external form, taken from the first and last list elements.
		if (!DbmsBooleanImplementation.getJavaBoolean(mergesOperator.executeOperator(argumentValues)))
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalUnionOperator.NonMerging"), //$NON-NLS-1$
					new String[] { intervalType.valueToExternalRepresentation((ValueBuffer) argumentValues.getFirst(), null),
							intervalType.valueToExternalRepresentation((ValueBuffer) argumentValues.getLast(), null) }));
		// The same argumentValues list is passed on unchanged, so the span is computed over the
		// very pair that was tested.
		return spanOperator.executeOperator(argumentValues);
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		// The union has the interval type itself, looked up by name with a null first argument.
		return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(argumentTypeNames[0]));
	}

	@Override
	public String getReturnTypeName() {
		return argumentTypeNames[0];
	}

	@Override
	public String getSignature() {
		// With interval type name T the signature is "IUNION_T_T".
		return "IUNION_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	/**
	 * Reads in the same order writeExternal writes: type name, interval type, MERGES operator.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException {
		String intervalTypeName = MyDataInputStream.getSmallUTFString(in);
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
		try {
			intervalType = (IntervalTypeImplementation) in.readObject();
			mergesOperator = (IntervalMergesOperatorImplementation) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		// Built after the interval type is read, since the span operator needs it.
		spanOperator = new IntervalSpanOperatorImplementation(intervalType);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The name is written once; readExternal copies it into both argument slots.
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		out.writeObject(intervalType);
		out.writeObject(mergesOperator);
	}
}
