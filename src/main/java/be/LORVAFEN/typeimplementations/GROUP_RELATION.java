package be.LORVAFEN.typeimplementations;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the GROUP (relation) operator for one group specification (see GROUP).
 */
public final class GROUP_RELATION implements OperatorImplementation_V0105 {

	/**
	 * The single argument is the relation to group. executeOperator reads it with getFirst.
	 */
	private static final String[] argumentTypeNames = { "RELATION" }; //$NON-NLS-1$
	private NonScalarTypeDeclaration returnTypeDeclaration;
	/**
	 * Per group attribute, the set of the attributes it collects.
	 */
	private Map groupAttributes;
	private Set retainedAttributeNames;

	/**
	 * @param resultHeading the heading of the grouped relation
	 * @param groupAttributes per group attribute (NameIdentifier), the set of the attributes it collects
	 * @param retainedAttributeNames the attributes that are not grouped
	 */
	public GROUP_RELATION(Heading resultHeading, Map groupAttributes, Set retainedAttributeNames) {
		// The result heading is fixed here. Every call therefore returns a relation with this
		// heading, whatever the input relation looks like.
		this.returnTypeDeclaration = new NonScalarTypeDeclaration(resultHeading, TYPENAMES.RELATION_I);
		this.groupAttributes = groupAttributes;
		this.retainedAttributeNames = retainedAttributeNames;
	}

	/**
	 * Constructor to be used exclusively for deserialization
	 */
	@Deprecated
	public GROUP_RELATION() {}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		// The first argument must be a RelationBuffer, or the cast throws ClassCastException. Any
		// further arguments are ignored.
		return GROUP.computeGroup((RelationBuffer) arguments.getFirst(), groupAttributes, retainedAttributeNames);
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION"; //$NON-NLS-1$
	}

	@Override
	public String getSignature() {
		// The signature is the bare class name. It does not reflect the grouping specification, so
		// all instances report the same signature.
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	/**
	 * Reads in the order writeExternal writes: heading, group attributes, retained attributes.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		returnTypeDeclaration = new NonScalarTypeDeclaration((Heading) in.readObject(), TYPENAMES.RELATION_I);
		groupAttributes = (Map) in.readObject();
		retainedAttributeNames = (Set) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Only the heading is written, not the declaration. readExternal rebuilds the declaration
		// from it with RELATION_I, as the constructor does.
		out.writeObject(returnTypeDeclaration.getHeading());
		out.writeObject(groupAttributes);
		out.writeObject(retainedAttributeNames);
	}
}
