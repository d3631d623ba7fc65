/*
 * Decides whether one interval lies within another by reading each interval's raw bytes. Empty
 * intervals and infinite bounds are handled through the flag tests on IntervalTypeImplementation.
 * Comparisons between bound values go to the operator supplied at construction. Both arguments
 * share one layout: lower bound bytes, a two-byte flags short, then upper bound bytes, with each
 * bound length bytes long.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Implements the WITHIN operator for intervals.
 */
final class IntervalWithinOperatorImplementation implements OperatorImplementation_V0104 {

	/**
	 * Both entries carry the same type name, so both arguments are intervals of one type.
	 */
	private String[] argumentTypeNames;
	/**
	 * Byte size of one bound; a buffer holds 2 * length + 2 bytes, e.g. 18 when length is 8.
	 */
	private int length;
	/**
	 * Two-argument boolean operator on bound values; the WITHIN result depends on what it returns
	 * for the argument orders used below.
	 */
	private OperatorImplementation implementation;

	IntervalWithinOperatorImplementation(OperatorImplementation implementation, int length, String typeName) {
		this.implementation = implementation;
		this.length = length;
		this.argumentTypeNames = new String[] {typeName, typeName};
	}

	@Override
	public ValueBuffer executeOperator(LinkedList<ValueBuffer> arguments) {
		// The first list element is the interval being tested and the last is the candidate that
		// may enclose it; both buffers' positions are moved below and left at the upper-bound
		// offset.
		final ByteBuffer nondiscreteSelf = ((ScalarValueBuffer)arguments.getFirst()).getByteBuffer();
		final ByteBuffer nondiscreteOther = ((ScalarValueBuffer)arguments.getLast()).getByteBuffer();
		
		// each interval is laid out as lower bound bytes, a short of flags, upper bound bytes
		final ByteBuffer selfLowerBoundBytes = (ByteBuffer)((ByteBuffer)nondiscreteSelf.position(0)).slice().limit(this.length);
		// getShort reads at the current position, so setting the position to length reads bytes
		// length and length+1; the upper bound starts right after those two.
		final short selfLowerBoundFlags = ((ByteBuffer)nondiscreteSelf.position(this.length)).getShort();
		final ByteBuffer selfUpperBoundBytes = (ByteBuffer)((ByteBuffer)nondiscreteSelf.position(this.length + 2)).slice().limit(this.length);
		final ByteBuffer otherLowerBoundBytes = (ByteBuffer)((ByteBuffer)nondiscreteOther.position(0)).slice().limit(this.length);
		final short otherLowerBoundFlags = ((ByteBuffer)nondiscreteOther.position(this.length)).getShort();
		final ByteBuffer otherUpperBoundBytes = (ByteBuffer)((ByteBuffer)nondiscreteOther.position(this.length + 2)).slice().limit(this.length);
		
		if (IntervalTypeImplementation.hasOpenBound(selfLowerBoundFlags)) {
			// rewind puts both slices at zero so equals compares all length bytes; an open
			// interval whose two bounds are equal holds nothing and counts as within any interval.
			if (selfLowerBoundBytes.rewind().equals(selfUpperBoundBytes.rewind())) {
				return DbmsBooleanImplementation.trueValue;
			}
		}
		if (IntervalTypeImplementation.hasOpenBound(otherLowerBoundFlags)) {
			// An empty other interval encloses nothing, so the result is false once the self-empty
			// test above has passed.
			if (otherLowerBoundBytes.rewind().equals(otherUpperBoundBytes.rewind())) {
				return DbmsBooleanImplementation.falseValue;
			}
		}
		
		if (IntervalTypeImplementation.hasLowerBound(otherLowerBoundFlags)) {
			// A self interval unbounded below cannot fit inside one that has a lower bound.
			if (IntervalTypeImplementation.isNegativeInfinite(selfLowerBoundFlags)) {
				return DbmsBooleanImplementation.falseValue;
			}
			final LinkedList<ValueBuffer> compareArgs = new LinkedList<ValueBuffer>();
			compareArgs.addLast(new ScalarValueBuffer(otherLowerBoundBytes));
			compareArgs.addLast(new ScalarValueBuffer(selfLowerBoundBytes));
			// Arguments go in as (other lower, self lower); a true result ends the test with
			// false.
			if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)this.implementation.executeOperator(compareArgs))) {
				return DbmsBooleanImplementation.falseValue;
			}
		}
		
		// These infinity tests read the lower-bound flags short, the only flags stored in the
		// layout.
		if (IntervalTypeImplementation.isPositiveInfinite(otherLowerBoundFlags)) {
			return DbmsBooleanImplementation.trueValue;
		} else if (IntervalTypeImplementation.isPositiveInfinite(selfLowerBoundFlags)) {
			return DbmsBooleanImplementation.falseValue;
		}
		final LinkedList<ValueBuffer> compareArgs = new LinkedList<ValueBuffer>();
		compareArgs.clear();
		compareArgs.addLast(new ScalarValueBuffer(selfUpperBoundBytes));
		compareArgs.addLast(new ScalarValueBuffer(otherUpperBoundBytes));
		// Arguments go in as (self upper, other upper) and the operator's answer is negated, so
		// true comes back only when that comparison yields false.
		return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer((ScalarValueBuffer)this.implementation.executeOperator(compareArgs));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return this.argumentTypeNames;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

}
