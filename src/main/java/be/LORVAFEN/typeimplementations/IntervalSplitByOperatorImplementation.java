package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * The implementation of the split-by operator. <code>a splitby b</code> is true when <code>b</code> lies
 * strictly inside <code>a</code>, so that removing <code>b</code> from <code>a</code> leaves two parts.
 * <ul>
 * <li>a or b empty: return false</li>
 * <li>b lower or upper infinite: return false</li>
 * <li>b begins at or before a's begin: return false</li>
 * </ul>
 * 
 */
public final class IntervalSplitByOperatorImplementation implements IntervalOperatorImplementation {

	private final static TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;

	public IntervalSplitByOperatorImplementation(IntervalTypeImplementation intervalType) {
		this.intervalType = intervalType;
		String name = intervalType.getTypeName();
		argumentTypeNames = new String[] {name, name};
	}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		ValueBuffer a = (ValueBuffer) arguments.getFirst();
		ValueBuffer b = (ValueBuffer) arguments.getLast();
		short aBoundsType = a.getByteBuffer().getShort();
		short bBoundsType = b.getByteBuffer().getShort();

		ValueBuffer alb = null;
		try {
			alb = intervalType.getComponentValue("BEGIN", a);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {}

		ValueBuffer aub = null;
		try {
			aub = intervalType.getComponentValue("END", a);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {}

		ValueBuffer blb = null;
		try {
			blb = intervalType.getComponentValue("BEGIN", b);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {}

		ValueBuffer bub = null;
		try {
			bub = intervalType.getComponentValue("END", b);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {}

		// Empty operands never split. The isFullyBounded test guards equals against null bounds.
		if (IntervalTypeImplementation.isFullyBounded(bBoundsType) && blb.equals(bub)) { // b is empty interval
			return DbmsBooleanImplementation.falseValue;
		}
		if (IntervalTypeImplementation.isFullyBounded(aBoundsType) && alb.equals(aub)) { // a is empty interval
			return DbmsBooleanImplementation.falseValue;
		}

		if (IntervalTypeImplementation.isLowerInfinite(bBoundsType)) { // b is lower infinite, so b cannot begin after a's begin
			return DbmsBooleanImplementation.falseValue;
		}
		// A lower-infinite a starts before any bounded begin of b, so only a bounded a needs the
		// comparison.
		if (!(IntervalTypeImplementation.isLowerInfinite(aBoundsType))) { // a is not infinite at the beginning: can do real checking
			LinkedList beginOfBAndBeginOfA = new LinkedList();
			beginOfBAndBeginOfA.addLast(blb);
			beginOfBAndBeginOfA.addLast(alb);
			// b must begin strictly after a. For example, a = [1,10) and b = [1,4) give FALSE,
			// because removing b leaves only one part.
			if (DbmsBooleanImplementation.getNegatedJavaBoolean(intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(beginOfBAndBeginOfA))) { // b does not begin after a
				return DbmsBooleanImplementation.falseValue;
			}
		}

		if (IntervalTypeImplementation.isUpperInfinite(bBoundsType)) { // b is upper infinite, so b cannot end inside a
			return DbmsBooleanImplementation.falseValue;
		}
		if (IntervalTypeImplementation.isUpperInfinite(aBoundsType)) { // a is upper infinite, so b always ends inside a
			return DbmsBooleanImplementation.trueValue;
		}

		// a and b both have a real end, so a splitby b depends on whether a ends after b.
		LinkedList endOfAAndEndOfB = new LinkedList();
		endOfAAndEndOfB.clear();
		endOfAAndEndOfB.addLast(aub);
		endOfAAndEndOfB.addLast(bub);
		// a must end strictly after b. For example, a = [1,10) gives TRUE with b = [3,7) and FALSE
		// with b = [3,10).
		return intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(endOfAAndEndOfB);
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
		return "SPLITBY_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput oi) throws IOException {
		// The read order must mirror writeExternal: the type name, then the interval type.
		String name = MyDataInputStream.getSmallUTFString(oi);
		argumentTypeNames = new String[] {name, name};
		try {
			intervalType = (IntervalTypeImplementation) oi.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], oo);
		oo.writeObject(intervalType);
	}
}
