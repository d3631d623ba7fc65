package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * MIN of two values of an ordered type, decided by the type's GT operator: MIN(a,b) is b when a lies after b, else a.
 * As an aggregation its identity element is the LAST value of the type, when the type has one.
 */
public final class BinaryMinOperatorImplementation implements AggregationOperatorImplementation {

	/**
	 * Needed by executeOperator and getArgumentTypeNames; the no-argument constructor leaves it
	 * null until readExternal sets it.
	 */
	private OperatorImplementation_V0104 greaterThanOperator;
	/**
	 * The zero-argument LAST operator of the type, or null when the type has none.
	 */
	private OperatorImplementation_V0104 identityOperator;

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public BinaryMinOperatorImplementation() {
	}

	/**
	 * @param greaterThanOperator the GT operator of the type
	 * @param identityOperator the LAST operator of the type, or null
	 */
	public BinaryMinOperatorImplementation(OperatorImplementation_V0104 greaterThanOperator, OperatorImplementation_V0104 identityOperator) {
		this.greaterThanOperator = greaterThanOperator;
		this.identityOperator = identityOperator;
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		ValueBuffer a = (ValueBuffer) argumentValues.getFirst();
		ValueBuffer b = (ValueBuffer) argumentValues.get(1);
		LinkedList comparisonArguments = new LinkedList();
		// The arguments go to GT as (a, b), the reverse of MAX, so b is chosen only when a is
		// strictly greater and a tie returns a.
		comparisonArguments.addLast(a);
		comparisonArguments.addLast(b);
		return DbmsBooleanImplementation.getJavaBoolean(greaterThanOperator.executeOperator(comparisonArguments)) ? b : a;
	}

	@Override
	public String[] getArgumentTypeNames() {
		return greaterThanOperator.getArgumentTypeNames();
	}

	@Override
	public ValueBuffer getIdentityElement() throws NoIdentityElementException {
		// Without LAST an empty MIN has no defined result, so the caller gets an exception naming
		// the type and MIN.
		if (identityOperator == null)
			throw new NoIdentityElementException(MyMessageFormat.format(Messages.getString("BinaryMinOperatorImplementation.NoIdentityElement"), //$NON-NLS-1$
					new String[] { getReturnTypeName(), "MIN" }));
		// LAST is a zero-argument operator, hence the empty list.
		return identityOperator.executeOperator(new LinkedList());
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(getReturnTypeName()));
	}

	@Override
	public String getReturnTypeName() {
		// MIN returns one of its arguments, so its type is the first argument type.
		return getArgumentTypeNames()[0];
	}

	@Override
	public String getSignature() {
		// Example: for LONG arguments this gives MIN_LONG_LONG.
		return "MIN_" + getArgumentTypeNames()[0] + '_' + getArgumentTypeNames()[1];
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields are read in the order writeExternal writes them.
		greaterThanOperator = (OperatorImplementation_V0104) in.readObject();
		identityOperator = (OperatorImplementation_V0104) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(greaterThanOperator);
		out.writeObject(identityOperator);
	}
}
