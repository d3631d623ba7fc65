/*
 * Abstract base whose only operation maps a collection and a client session to a set.
 */
package be.LORVAFEN.server;

import java.util.Collection;
import java.util.Set;

abstract class SetProducer {
	
	abstract Set select(Collection ts, ClientSession clientSession);
	
}
