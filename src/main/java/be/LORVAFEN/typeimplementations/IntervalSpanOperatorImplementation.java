package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Operator implementation for the span operator.<br/>
 * The calculation is as follows:
 * <ol>
 * <li>If any of the two intervals is fully bounded and <i>begin == end</i>, return the other interval.</li>
 * <li>Otherwise, the begin is negative infinity if either interval is lower infinite, else the lower of both begins.</li>
 * <li>The end is positive infinity if either interval is upper infinite, else the higher of both ends.</li>
 * <li>If both begin and end are infinite, return the wholly infinite interval.</li>
 * <li>If only the end is infinite, return a positive infinite interval starting at the begin.</li>
 * <li>If only the begin is infinite, return a negative infinite interval ending at the end.</li>
 * <li>Otherwise, return a fully bounded interval [begin, end).</li></ol>
*/
public final class IntervalSpanOperatorImplementation implements IntervalOperatorImplementation{

	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;

	public IntervalSpanOperatorImplementation(IntervalTypeImplementation intervalType) {
		this.intervalType = intervalType;
		String typeName = intervalType.getTypeName();
		argumentTypeNames = new String[] {typeName, typeName};
	}

	/**
	 * Executes the span operator
	 *
	 * @param arguments (<code>this</code>, <code>other</code>) Interval values possibly of subtypes
	 * @return the supertype interval value that is the span of this and other
	 */
	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		ValueBuffer a = (ValueBuffer) arguments.getFirst();
        ValueBuffer b = (ValueBuffer) arguments.getLast();
        // The leading short encodes which sides are bounded. Unbounded sides leave their bound
        // null.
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

		// An empty interval adds nothing to the span, so the other operand is returned unchanged.
		// When both are empty, b is returned.
		if (IntervalTypeImplementation.isFullyBounded(aBoundsType) && alb.equals(aub)) { // a is an empty interval
			return b;
		}
		else if (IntervalTypeImplementation.isFullyBounded(bBoundsType) && blb.equals(bub)) {
			return a;
		}
		// If either interval is lower infinite, the span is lower infinite.
        boolean begininfinite = IntervalTypeImplementation.isLowerInfinite(aBoundsType) || IntervalTypeImplementation.isLowerInfinite(bBoundsType);
		// begin stays null only when begininfinite is true, and the lower-infinite result below
		// never reads it.
		ValueBuffer begin = null;
		if (!begininfinite) {
			LinkedList ctmp = new LinkedList();
			ctmp.addLast(blb);
			ctmp.addLast(alb);
			// The ordering operator is true when b begins after a, so a's begin is the lower one.
			// On equal begins b's begin is used. For example, a = [3,8) and b = [5,12) give 3.
			begin = DbmsBooleanImplementation.getJavaBoolean(intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(ctmp)) ?
					alb : blb;
		}
        boolean endinfinite = IntervalTypeImplementation.isUpperInfinite(aBoundsType) || IntervalTypeImplementation.isUpperInfinite(bBoundsType);
		ValueBuffer asubbend = null;
		if (!endinfinite) {
			LinkedList ctmp = new LinkedList();
			ctmp.addLast(aub);
			ctmp.addLast(bub);
			// The higher end is kept. With the same example the end is 12, giving [3,12). Any gap
			// between the operands is covered, so [1,2) and [5,6) span [1,6).
			asubbend = DbmsBooleanImplementation.getJavaBoolean(intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(ctmp)) ?
					aub : bub;
		}

		if (begininfinite && endinfinite) {
			return IntervalTypeImplementation.getWhollyInfiniteIntervalValue();
		}
		if (endinfinite) {
			// begin is non-null here because begininfinite is false on this path.
			return intervalType.getPositiveInfiniteIntervalValue(begin);
		}
		if (begininfinite) {
			return intervalType.getNegativeInfiniteIntervalValue(asubbend);
		}
		return intervalType.getFullyBoundedIntervalValue(begin, asubbend);
	}

    /**
     * @return <code>{</code> <i>this.getTypeName</i> <code>,</code> <i>this.getTypeName</i> <code>}</code>
     */
	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

    /**
     *
     * @return <code>{@link TypeDeclaration#getTypeDeclaration}(null, <i>this.getTypeName</i>)</code>
     */
	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(argumentTypeNames[0]));
	}

    /**
     *
     * @return <code><i>this.getTypeName</i></code>
     */
	@Override
	public String getReturnTypeName() {
		return argumentTypeNames[0];
	}

    /**
     * @return <code>"SPAN_<i>&lt;type&gt;</i>_<var>&lt;type&gt;</var>"</code>
     */
    @Override
	public String getSignature() {
		return "SPAN_" + argumentTypeNames[0] + '_' + argumentTypeNames[1]; //$NON-NLS-1$
	}

    /**
     * @return true
     */
    @Override
	public boolean isDeterministic() {
		return true;
	}
	
	@Override
	public void readExternal(ObjectInput oi) throws IOException {
        // The read order must mirror writeExternal: the type name, then the interval type.
        String name = MyDataInputStream.getSmallUTFString(oi);
        argumentTypeNames = new String[]{name, name};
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
