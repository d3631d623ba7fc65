/*
 * Returns, as an INT, the physical size that the implementation registered under the given type
 * name needs for a logical size. When the implementation's minimum and maximum logical sizes are
 * equal, that fixed size is used and the INT argument is ignored. Otherwise the INT argument is
 * passed through. For example, with a minimum and maximum of 4, any second argument yields
 * getPhysicalSizeFor(4).
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedList;

final class __TYPEIMPLPHLENGTH_NAME_INT implements OperatorImplementation_V0104 {

	private static final String[] argumentTypeNames = {"NAME", "INT"};

	@Override
	public ValueBuffer executeOperator(LinkedList args) {
		int physicalLength = 0;
		final ScalarValueBuffer otNameBuffer = (ScalarValueBuffer)args.get(0);
		final String s = DbmsNameImplementation.getJavaString(otNameBuffer);
		TypeImplementation typeImpl;
		try {
			typeImpl = TypeImplementationRegistry.getImplementation(s);
			if(typeImpl.getMinLogicalSize() == typeImpl.getMaxLogicalSize()) {
				physicalLength = 
					typeImpl.getPhysicalSizeFor(typeImpl.getMinLogicalSize());
			}
			else {
				physicalLength = 
						typeImpl.getPhysicalSizeFor(
							DbmsIntImplementation.getJavaInt((ScalarValueBuffer)args.get(1))
					);
			}
		}
		catch (NotFoundException e) {
			// An unknown type name fails the call with a message naming the type, unlike the info
			// operators, which return an empty relation.
			throw new IllegalArgumentException(
				MyMessageFormat.format(
					Messages.getString("TYPEIMPLPHLENGTH_NAME_INT.ImplNotFound"),
					new String[] {s}
				)
			);
		}
		return DbmsIntImplementation.getValueBuffer(physicalLength);
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}
	
	@Override
	public String getReturnTypeName() {
		return "INT";
	}

	@Override
	public boolean isDeterministic() {
		return false;
	}

}
