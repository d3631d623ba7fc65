/*
 * Exposes one possrep component as a one-argument operator. executeOperator reads the named
 * component from the scalar argument through the possrep. The return type name is looked up once,
 * at construction, in the possrep's component name map.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

final class THE_OperatorImplementation implements OperatorImplementation_V0104 {
	private String componentName;
	private String[] argumentTypeNames;
	private String returnTypeName;
	private PossRepImplementation possrep;

	THE_OperatorImplementation(PossRepImplementation possrep, String componentName, String argumentTypeName) {
		super();
		this.possrep = possrep;
		this.componentName = componentName;
		this.argumentTypeNames = new String[]{argumentTypeName};
		this.returnTypeName = (String)possrep.getComponentNameMap().get(componentName);
	}
	
	public ValueBuffer executeOperator(LinkedList arguments) {
		return this.possrep.getComponentValue(this.componentName, (ScalarValueBuffer)arguments.getFirst());
	}

	public String[] getArgumentTypeNames() {
		return this.argumentTypeNames;
	}

	public String getReturnTypeName() {
		return this.returnTypeName;
	}

	public boolean isDeterministic() {
		return true;
	}

	@Override
	public String getSignature() {
		// Every instance reports the same signature, the simple class name, whatever component or
		// argument type it serves.
		return getClass().getSimpleName();
	}
}
