package be.LORVAFEN.typeimplementations;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Implementation of the XMINUS (relation*relation) operator, the symmetric difference: the tuples
 * of exactly one of both relations.
 */
public final class XMINUS_RELATION_RELATION implements AggregationOperatorImplementation {

	private static final String[] argumentTypeNames = new String[] { "RELATION", "RELATION" };

	/**
	 * The tuples of section1 not in section2, plus those of section2 not in section1.
	 */
	public static Set computePlainSymmetricDifference(Collection section1, Collection section2) {
		// For {1, 2} and {2, 3} the two differences are {1} and {3}, so the result is {1, 3}.
		return UNION_RELATION_RELATION.computePlainUnion(MINUS_RELATION_RELATION.computePlainDifference(section1, section2),
				MINUS_RELATION_RELATION.computePlainDifference(section2, section1));
	}

	private NonScalarTypeDeclaration returnType;

	public XMINUS_RELATION_RELATION(Heading h) {
		this.returnType = new NonScalarTypeDeclaration(h, TYPENAMES.RELATION_I);
	}

	/**
	 * Constructor to be used exclusively for deserialization
	 */
	@Deprecated
	public XMINUS_RELATION_RELATION() {}

	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		RelationBuffer rightOp = (RelationBuffer)valueBufferArgs.getLast();
		RelationBuffer leftOp = (RelationBuffer)valueBufferArgs.getFirst();
		// The left operand comes from the first argument and the right operand from the last.
		return new RelationBuffer(computePlainSymmetricDifference(leftOp.getTupleBufferSet(), rightOp.getTupleBufferSet()));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	/**
	 * The empty relation, which leaves the other argument unchanged.
	 */
	@Override
	public ValueBuffer getIdentityElement() {
		// A new empty set is made for each call, so identity results never share a set.
		return new RelationBuffer(new HashSet());
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnType;
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION";
	}

	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		// Only the heading is stored, and the return type is rebuilt with TYPENAMES.RELATION_I, as
		// in the constructor.
		returnType = new NonScalarTypeDeclaration((Heading)oi.readObject(), TYPENAMES.RELATION_I);
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(returnType.getHeading());
	}
}
