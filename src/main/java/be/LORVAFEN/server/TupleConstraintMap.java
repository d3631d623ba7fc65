package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.InternalErrorException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This utility class creates a map where all system-defined tuple constraints
 * will be present in the read-only Java Properties file. Each key (together with its value)
 * is added to a new entry in the map. 
 */

final class TupleConstraintMap extends HashMap {

	private static final long serialVersionUID = 397898321001470074L;

	TupleConstraintMap() {
		Iterator it = new SystemDefinedTupleConstraintsProperties().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			long id = Long.parseLong(key);
			// Ids above 99999 are rejected, the same bound used for database constraints.
			if (id > 99999) {
				throw new InternalErrorException(Long.toString(id));
			}
			String definition = (String)entry.getValue();
			int pos = definition.indexOf(',');
			NameIdentifier name = NameIdentifier.get(definition.substring(0, pos).trim());
			definition = definition.substring(pos + 1).trim();
			String expression;
			// A quoted expression must be followed by exactly one separator character and then the
			// source.
			if (definition.charAt(0) == '"') {
				pos = definition.indexOf('"', 1);
				expression = definition.substring(1, pos).trim();
				definition = definition.substring(pos + 1).trim().substring(1).trim();
			} else {
				pos = definition.indexOf(',');
				expression = definition.substring(0, pos).trim();
				definition = definition.substring(pos + 1).trim();
			}
			String source;
			// Text after the closing quote of a quoted source is ignored. An unquoted source is
			// the whole remainder, trimmed.
			if (definition.charAt(0) == '"') {
				pos = definition.indexOf('"', 1);
				source = definition.substring(1, pos).trim();
				definition = definition.substring(pos + 1).trim();
			} else {
				source = definition.trim();
				definition = definition.substring(pos + 1).trim();
			}
			put(new Long(id), new ConstraintDescriptor(name, expression, source));
		}
	}
}
