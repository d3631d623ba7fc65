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
			Map.Entry tplcnam = (Map.Entry)it.next();
			String labeled = (String)tplcnam.getKey();
			long labinnum = Long.parseLong(labeled);
			// Ids above 99999 are rejected, the same bound used for database constraints.
			if (labinnum > 99999) {
				throw new InternalErrorException(Long.toString(labinnum));
			}
			String dfn = (String)tplcnam.getValue();
			int pos = dfn.indexOf(',');
			NameIdentifier nam = NameIdentifier.get(dfn.substring(0, pos).trim());
			dfn = dfn.substring(pos + 1).trim();
			String expression;
			// A quoted expression must be followed by exactly one separator character and then the
			// source.
			if (dfn.charAt(0) == '"') {
				pos = dfn.indexOf('"', 1);
				expression = dfn.substring(1, pos).trim();
				dfn = dfn.substring(pos + 1).trim().substring(1).trim();
			} else {
				pos = dfn.indexOf(',');
				expression = dfn.substring(0, pos).trim();
				dfn = dfn.substring(pos + 1).trim();
			}
			String source;
			// Text after the closing quote of a quoted source is ignored. An unquoted source is
			// the whole remainder, trimmed.
			if (dfn.charAt(0) == '"') {
				pos = dfn.indexOf('"', 1);
				source = dfn.substring(1, pos).trim();
				dfn = dfn.substring(pos + 1).trim();
			} else {
				source = dfn.trim();
				dfn = dfn.substring(pos + 1).trim();
			}
			put(new Long(labinnum), new ConstraintDescriptor(nam, expression, source));
		}
	}
}
