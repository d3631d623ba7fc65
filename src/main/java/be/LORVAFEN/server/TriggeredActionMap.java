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
			Map.Entry valnam = (Map.Entry)it.next();
			String tag = (String)valnam.getKey();
			String dfn = (String)valnam.getValue();
			// The value holds six comma-terminated fields (name, triggering kind, relvars,
			// triggered kind, distinct mode, skip option) followed by the text. None of the six
			// may contain a comma.
			int pos = dfn.indexOf(',');
			String tdanam = dfn.substring(0, pos).trim();
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf(',');
			String tkindsn = dfn.substring(0, pos).trim();
			ChangeKind tkindn = ChangeKind.fromName(tkindsn);
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf(',');
			String trelvars = dfn.substring(0, pos).trim();
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf(',');
			String vkindsn = dfn.substring(0, pos).trim();
			ChangeKind vkindn = ChangeKind.fromName(vkindsn);
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf(',');
			String distinctsn = dfn.substring(0, pos).trim();
			DistinctMode mode = DistinctMode.parse(distinctsn);
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf(',');
			String voptsn = dfn.substring(0, pos).trim();
			SkipApplyOption vopt = SkipApplyOption.parse(voptsn);
			dfn = dfn.substring(pos + 1).trim();
			String txt;
			// Quoted text may hold anything but a quote, and whatever follows the closing quote is
			// ignored. Unquoted text is the whole remainder.
			if (dfn.charAt(0) == '"') {
				pos = dfn.indexOf('"', 1);
				txt = dfn.substring(1, pos).trim();
				dfn = dfn.substring(pos + 1).trim();
			} else {
				txt = dfn.trim();
			}
			// Entries are keyed by the raw Properties key string, not by a number.
			put(tag, new ConstraintSpec(tag, tdanam, tkindn, trelvars,
					vkindn, txt, mode.isDistinct(), vopt.isSkip()));
		}
	}
}
