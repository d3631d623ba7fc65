/*
 * Builds a map from each triggered data action tag to a ConstraintSpec parsed from the triggered
 * data actions properties. The value holds six comma-terminated fields, namely a name, a change
 * kind, relvars, a second change kind, a distinct setting and a skip option, followed by the text.
 */
package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This utility class creates a map where all system-defined triggered data actions
 * will be present in the read-only Java Properties file. Each key (together with its value)
 * is added to a new entry in the map. 
 */

final class TriggeredActionMap extends HashMap {

	private static final long serialVersionUID = -2026700641594246153L;

	TriggeredActionMap() {
		Iterator it = new SystemDefinedTriggeredDataActionsProperties().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String tag = (String)entry.getKey();
			String definition = (String)entry.getValue();
			// Each field ends at the next comma, so none of the six may contain one; a missing
			// comma makes substring throw StringIndexOutOfBoundsException.
			int pos = definition.indexOf(',');
			String tdanam = definition.substring(0, pos).trim();
			definition = definition.substring(pos + 1).trim();
			pos = definition.indexOf(',');
			String tkindsn = definition.substring(0, pos).trim();
			ChangeKind tkindn = ChangeKind.fromName(tkindsn);
			definition = definition.substring(pos + 1).trim();
			pos = definition.indexOf(',');
			String trelvars = definition.substring(0, pos).trim();
			definition = definition.substring(pos + 1).trim();
			pos = definition.indexOf(',');
			String vkindsn = definition.substring(0, pos).trim();
			ChangeKind vkindn = ChangeKind.fromName(vkindsn);
			definition = definition.substring(pos + 1).trim();
			pos = definition.indexOf(',');
			String distinctsn = definition.substring(0, pos).trim();
			DistinctMode mode = DistinctMode.parse(distinctsn);
			definition = definition.substring(pos + 1).trim();
			pos = definition.indexOf(',');
			String voptsn = definition.substring(0, pos).trim();
			SkipApplyOption vopt = SkipApplyOption.parse(voptsn);
			definition = definition.substring(pos + 1).trim();
			String txt;
			// A quoted text ends at the next quote and anything after it is discarded; an unquoted
			// text is the whole trimmed remainder, commas included.
			if (definition.charAt(0) == '"') {
				pos = definition.indexOf('"', 1);
				txt = definition.substring(1, pos).trim();
				definition = definition.substring(pos + 1).trim();
			} else {
				txt = definition.trim();
			}
			// The tag serves both as the map key and as the spec's first argument; the distinct
			// and skip settings reach the spec only as booleans.
			put(tag, new ConstraintSpec(tag, tdanam, tkindn, trelvars,
					vkindn, txt, mode.isDistinct(), vopt.isSkip()));
		}
	}
}
