package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates an AddRelvarAttributeAction from the relvar name and attribute name of each given tuple.
 */
final class AddRelvarAttributeActionFactory extends SetProducer {

	/**
	 * Each element must be a TupleBuffer with a relvar name and an attribute name. Actions that
	 * compare equal are kept once; empty input gives an empty set.
	 */
	@Override
	Set select(Collection inserts, ClientSession clientSession) {
		Set result = new HashSet();
		for (Object insert : inserts) {
			TupleBuffer tuple = (TupleBuffer) insert;
			result.add(new AddRelvarAttributeAction(tuple.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I),
					tuple.valueBuffer(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I)));
		}
		return result;
	}

}
