/*
 * Value buffer that also remembers the Tuple2 it belongs to.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;

final class DbmsTupleValue extends ValueBuffer {

	private Tuple2 owner; 

	DbmsTupleValue(Tuple2 owner) { this.owner = owner; }
	
	Tuple2 getOwner() { return owner; }

}
