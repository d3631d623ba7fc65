/*
 * Boolean operator that tests its first argument against an ordered list of possrep-constrained
 * types and answers true only when every check in the list accepts the value. The type name given
 * at construction is the single argument type, and the class name of the list's last entry helps
 * form the signature.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>An operator implementation of the IS&lt;type&gt; operator. Parameter 1 is the value of the type referred to by &lt;type&gt;.</p>
 */
public class IsSubTypeOperatorImplementation implements OperatorImplementation_V0104 {

	private String[] argumentTypeNames;
	/**
	 * Each element is cast to PossrepConstrainedType when used, so the list must hold only such
	 * objects.
	 */
	private LinkedList subTypeChecks;
	
	
	public IsSubTypeOperatorImplementation(String possrepConstrainedTypeName, LinkedList subTypeChecks) {
		this.argumentTypeNames = new String[1];
		this.argumentTypeNames[0] = possrepConstrainedTypeName;
		this.subTypeChecks = subTypeChecks;
	}

	@Override
	public ValueBuffer executeOperator(LinkedList attributeValueBufferList) {
		Iterator possrepConstrainedTypeIterator = subTypeChecks.iterator();
		boolean isValid = true;
		// Stops at the first check that rejects the value; with an empty list the loop never runs
		// and the result is true.
		while(possrepConstrainedTypeIterator.hasNext() && isValid)
		{
			PossrepConstrainedType possrepConstrainedType = (PossrepConstrainedType)possrepConstrainedTypeIterator.next();
			// Only the first argument is tested; any further list entries are ignored.
			isValid &=possrepConstrainedType.isValid((ValueBuffer)attributeValueBufferList.getFirst());
		}
		return isValid?DbmsBooleanImplementation.trueValue:DbmsBooleanImplementation.falseValue;
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public String getSignature() {
		// getName gives the fully qualified class name, so a check of class a.b.C with argument
		// type T yields ISa.b.C_T.
		return new StringBuilder("IS").append(((PossrepConstrainedType)subTypeChecks.getLast()).getClass().getName()).append('_').append(argumentTypeNames[0]).toString();
	}

}
