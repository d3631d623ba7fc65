package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Operator implementation for the temporal overlaps operator.
 * Calculation is: <code>a overlaps b = a.begin &lt; b.end AND b.begin &lt; a.end</code>
 */
public final class IntervalOverlapsOperatorImplementation implements IntervalOperatorImplementation{

    private final static TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    private String[] argumentTypeNames;
    private IntervalTypeImplementation intervalType;

    public IntervalOverlapsOperatorImplementation(IntervalTypeImplementation intervalType) {
        this.intervalType = intervalType;
        String intervalName = intervalType.getTypeName();
        argumentTypeNames = new String[] {intervalName, intervalName};
    }

    /**
    * Executes the operator.
    * In detail, the process is as follows:
    * <ol>
    * <li>We check if any of both intervals is fully bounded and their values at begin and end are equal, return false in that case.</li>
    * <li>If not, we check if <code>b</code> is upper bounded and <code>a</code> lower bounded, and <code>b.end &le; a.begin</code>, return false in that case.</li>
    * <li>If not, if <code>a</code> is upper bounded and <code>b</code> lower bounded, return the result of comparing <code>a.end</code> with <code>b.begin</code>.</li>
    * <li>If none of the above apply, return true.</li>
    * </ol>
    *
     *
     * @param arguments (<code>this</code>, <code>other</code>)
     * @return a <b>BOOLEAN</b> {@link be.LORVAFEN.typeimplementations.ValueBuffer}
    */
    @Override
    public ValueBuffer executeOperator(LinkedList arguments) {
        ValueBuffer a = (ValueBuffer) arguments.getFirst();
        ValueBuffer b = (ValueBuffer) arguments.getLast();
        // The leading short encodes which sides of each interval are bounded. Unbounded sides
        // leave their bound null below.
        short aBoundsType = a.getByteBuffer().getShort();
        short bBoundsType = b.getByteBuffer().getShort();

        // Bounds stay null when the corresponding side of the interval is infinite.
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
		} catch(InfiniteIntervalsHaveNoBoundsException e) {}

		// A fully bounded interval whose begin equals its end is empty and overlaps nothing. The
		// isFullyBounded test runs first, so equals is never called on a null bound.
		if ((IntervalTypeImplementation.isFullyBounded(aBoundsType) && alb.equals(aub)) ||
			(IntervalTypeImplementation.isFullyBounded(bBoundsType) && blb.equals(bub))) {
			return DbmsBooleanImplementation.falseValue;
		}

        // One list is reused for both comparisons and is cleared before the second.
        LinkedList l = new LinkedList();
        // Intervals are half-open, so a b that ends exactly where a begins does not overlap. For
        // example, a = [5,9) and b = [1,5) give FALSE.
        if (IntervalTypeImplementation.isUpperBounded(bBoundsType) && IntervalTypeImplementation.isLowerBounded(aBoundsType)) { // b upper bounded and a lower bounded
            l.addLast(bub);
            l.addLast(alb);
            if (DbmsBooleanImplementation.getNegatedJavaBoolean(intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(l))) { // b.end not after a.begin
                return DbmsBooleanImplementation.falseValue;
            }
        }
        // The ordering operator's BOOLEAN, a.end after b.begin, is returned directly. For example,
        // a = [1,5) and b = [5,9) give FALSE.
        if (IntervalTypeImplementation.isUpperBounded(aBoundsType) && IntervalTypeImplementation.isLowerBounded(bBoundsType)) { // a upper bounded and b lower bounded
            l.clear();
            l.addLast(aub);
            l.addLast(blb);
            return intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(l);
        }
        // Reaching here means a has no end or b has no begin, so the open side always reaches the
        // other non-empty interval.
        return DbmsBooleanImplementation.trueValue;
    }

    /**
     * @return {<i>this.getTypeName</i>, <i>this.getTypeName</i>}
     */
	@Override
	public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    /**
     * @return {@link #booleanTypeDeclaration}
     */
	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		
		return booleanTypeDeclaration;
	}

    /**
     * @return "BOOLEAN"
     */
	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

    /**
     *
     * @return "OVERLAPS_<var>&lt;type&gt;</var>_<var>&lt;type&gt;</var>"
     */
    @Override
    public String getSignature() {
        return "OVERLAPS_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public void readExternal(ObjectInput oi) throws IOException {
        // Only one name is stored because both arguments share the interval type.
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
