package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.MyString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * This utility class creates a map where the names of all system-defined operators together
 * with a collection of operator headers will be present. Each operator header is
 * added to the LinkedList assigned to its operator name.
 */

final class OperatorMap extends HashMap {

	/**
	 * The map is built eagerly when the class loads, so a malformed entry fails class
	 * initialization.
	 */
	private final static OperatorMap INSTANCE = new OperatorMap();

	static OperatorMap getInstance() {
		return INSTANCE;
	}

	private final static long serialVersionUID = -2734817400361006167L;

	private OperatorMap() {
		Iterator it = new SystemDefinedOperatorsProperties().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry o = (Map.Entry)it.next();
			// The key holds "name, {type, ...}" and the value holds the return type name. A key
			// without a comma throws here.
			String dfn = (String)o.getKey();
			NameIdentifier returntypeid = NameIdentifier.get(((String)o.getValue()).trim());
			int pos = dfn.indexOf(',');
			String name = dfn.substring(0, pos).trim();
			dfn = dfn.substring(pos + 1).trim();
			dfn = dfn.substring(1, dfn.indexOf('}', 1)).trim();
			LinkedList inputtype = MyString.getNamesInEntryOrder(dfn, ',');
			LinkedList inputTypeIds = new LinkedList();
			Iterator it2 = inputtype.iterator();
			while (it2.hasNext()) {
				String typename = (String)it2.next();
				inputTypeIds.addLast(NameIdentifier.get(typename));
			}
			inputtype = inputTypeIds;
			NameIdentifier operatorkey = NameIdentifier.get(name);
			// Overloads share a name. Each header is appended to that name's list in Properties
			// iteration order, which is not file order.
			LinkedList addResult = (LinkedList)this.get(operatorkey);
			if (addResult == null) {
				addResult = new LinkedList();
				this.put(operatorkey, addResult);
			}
			addResult.add(new RelationHeader(operatorkey, inputtype, returntypeid));
		}
	}
}
