/*
 * Tests plain containment of one relation in another as set inclusion. The result is TRUE when
 * every tuple buffer of the second relation is in the tuple set of the first.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

final public class CONTAINSR_RELATION_RELATION implements OperatorImplementation_V0105 {

	private final static String[] argumentTypeNames={"RELATION", "RELATION"};

	private final static TypeDeclaration booleanType=TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		// Membership follows the tuple set's own membership test. An empty second relation always
		// yields TRUE, since containsAll of an empty collection is true.
		if (((RelationBuffer)argumentValues.getFirst()).getTupleBufferSet().containsAll(((RelationBuffer)argumentValues.get(1)).getTupleBufferSet())) {
			return DbmsBooleanImplementation.trueValue;
		} else {
			return DbmsBooleanImplementation.falseValue;
		}
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return booleanType;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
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
	public void readExternal(ObjectInput ignored) {
		// Do nothing
	}

	@Override
	public void writeExternal(ObjectOutput ignored) {
		// Do nothing
	}

}
