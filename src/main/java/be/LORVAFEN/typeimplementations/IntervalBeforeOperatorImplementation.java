/*
 * Decides BEFORE between two values of one interval type, mirroring the AFTER implementation with
 * the operands' roles swapped. Both operands' flags and bounds are read first. A zero-length fully
 * bounded operand, an infinite end on the left or an infinite begin on the right each yield false.
 * Otherwise the base type's ordering operator is applied to the left operand's end and the right
 * operand's begin, and its result is negated. The bound interval type implementation is serialized
 * together with its type name.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * BEFORE operator implementation for intervals.
 *
 */
public final class IntervalBeforeOperatorImplementation implements IntervalOperatorImplementation {

	/**
	 * Static and shared by all instances, so every call returns the same declaration.
	 */
	private static final TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
	/**
	 * Both entries hold the same interval type name.
	 */
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;
	
	/**
	 * Constructor for a BEFORE operator that is bound to a specific interval type implementation.
	 * @param intervalType the interval type implementation that this BEFORE operator implementation is to be bound to.
	 */
	public IntervalBeforeOperatorImplementation(IntervalTypeImplementation intervalType) {
		this.intervalType = intervalType;
		String intervalTypeName = intervalType.getTypeName();
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
	} // end constructor

	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		ValueBuffer leftOp = (ValueBuffer)valueBufferArgs.getFirst();
		ValueBuffer rightOp = (ValueBuffer)valueBufferArgs.getLast();
		
		// A relative getShort reads two bytes at each buffer's current position; the flag checks
		// below use these values.
		short flagsOfLeft = leftOp.getByteBuffer().getShort();
		short flagsOfRight = rightOp.getByteBuffer().getShort();
		
		ValueBuffer beginOfLeft = null;
		// A bound that throws InfiniteIntervalsHaveNoBoundsException stays null, and the
		// zero-length check calls equals only after isFullyBounded succeeds.
		try { beginOfLeft = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, leftOp); } catch(InfiniteIntervalsHaveNoBoundsException e) {}
		
		ValueBuffer endOfLeft = null;
		try { endOfLeft = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, leftOp); } catch(InfiniteIntervalsHaveNoBoundsException e) {}
		
		ValueBuffer beginOfRight = null;
		try { beginOfRight = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, rightOp); } catch(InfiniteIntervalsHaveNoBoundsException e) {}
		
		ValueBuffer endOfRight = null;
		try { endOfRight = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, rightOp); } catch(InfiniteIntervalsHaveNoBoundsException e) {}

		// return false for operands of zero length, that is, of the form [a,a]
		if (IntervalTypeImplementation.isFullyBounded(flagsOfLeft) && beginOfLeft.equals(endOfLeft) || IntervalTypeImplementation.isFullyBounded(flagsOfRight) && beginOfRight.equals(endOfRight))			
			return DbmsBooleanImplementation.falseValue;
		
		// Either flag returns false; these are the two bounds that are used below.
		if (IntervalTypeImplementation.isUpperInfinite(flagsOfLeft) || IntervalTypeImplementation.isLowerInfinite(flagsOfRight))			
			return DbmsBooleanImplementation.falseValue;
		
		// now we know that neither leftOp has its latter bound set to infinity, nor rightOp it's former bound
		// thus both bounds are defined

		LinkedList endOfLeftAndBeginOfRightLL = new LinkedList();
		// Argument order matters: the end of the left operand goes first and the begin of the
		// right operand second.
		endOfLeftAndBeginOfRightLL.addLast(endOfLeft);
		endOfLeftAndBeginOfRightLL.addLast(beginOfRight);
		// The result is true exactly when the ordering operator returns false for that pair.
		return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer(intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(endOfLeftAndBeginOfRightLL));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return booleanTypeDeclaration;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	@Override
	public String getSignature() {
		// For an interval type name T the result is BEFORE_T_T.
		StringBuilder sb = new StringBuilder("BEFORE_");
		sb.append(argumentTypeNames[0]);
		sb.append('_');
		sb.append(argumentTypeNames[1]);
		return sb.toString();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput oi) throws IOException {
		// Reads in writeExternal's order: one short UTF name, reused for both argument names, then
		// the interval type object.
		String intervalTypeName = MyDataInputStream.getSmallUTFString(oi);
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
		try {
			intervalType = (IntervalTypeImplementation)oi.readObject();
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is wrapped because this override declares only IOException.
			throw new IOException(e);
		}
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], oo);
		oo.writeObject(intervalType);
	}
}
