/*
 * Extends the versioned operator interface with a call that receives the session state along with
 * the argument buffers.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

interface OperatorImplementationServerInternal extends OperatorImplementation_V0104 {

	ValueBuffer executeWithSession(LinkedList<ValueBuffer> arguments, SessionState sessionState);
	
}
