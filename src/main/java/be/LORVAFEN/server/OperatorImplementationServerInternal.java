package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0105;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

/**
 * <p>An operator implementation that can be executed with an evaluation context.</p>
 */
interface OperatorImplementationServerInternal extends OperatorImplementation_V0105 {
	
	/**
	 * @param argumentValueBufferList - <p>A LinkedList encoding the argument values.</p>
	 * @param context - <p>The evaluation context</p>
	 * @return The value for this argument list.
	 */
	ValueBuffer executeWithContext(LinkedList argumentValueBufferList, Transaction context);
}
