package be.LORVAFEN.server;

import be.LORVAFEN.util.InternalErrorException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This utility class creates a map where all system-defined database constraints
 * will be present in the read-only Java Properties file. Each key (together with its value)
 * is added to a new entry in the map. 
 */

final class DbConstraintMap extends HashMap {

	private static final long serialVersionUID = -4543288363409981932L;

	DbConstraintMap() {
		Iterator it = new SystemDefinedDatabaseConstraintsProperties().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			// The key must be a decimal number; anything else throws NumberFormatException while
			// the map is built.
			long errorCode = Long.parseLong((String)entry.getKey());
			// Error codes above 99999 are rejected, but no lower bound is checked.
			if (errorCode > 99999) {
				throw new InternalErrorException(Long.toString(errorCode));
			}
			String dfn = (String)entry.getValue();
			String label;
			// A quoted label may contain commas. It ends at the next quote, and the single
			// character after that quote is skipped as the separator.
			if (dfn.charAt(0) == '"') {
				int pos = dfn.indexOf('"', 1);
				label = dfn.substring(1, pos).trim();
				dfn = dfn.substring(pos + 1).trim().substring(1).trim();
			} else {
				int pos = dfn.indexOf(',');
				label = dfn.substring(0, pos).trim();
				dfn = dfn.substring(pos + 1).trim();
			}
			String expressionText;
			if (dfn.charAt(0) == '"') {
				int pos = dfn.indexOf('"', 1);
				expressionText = dfn.substring(1, pos).trim();
				dfn = dfn.substring(pos + 1).trim().substring(1).trim();
			} else {
				int pos = dfn.indexOf(',');
				expressionText = dfn.substring(0, pos).trim();
				dfn = dfn.substring(pos + 1).trim();
			}
			String messageText;
			if (dfn.charAt(0) == '"') {
				int pos = dfn.indexOf('"', 1);
				messageText = dfn.substring(1, pos).trim();
				dfn = dfn.substring(pos + 1).trim();
			} else {
				int pos = dfn.indexOf(',');
				messageText = dfn.substring(0, pos).trim();
				dfn = dfn.substring(pos + 1).trim();
			}
			ConstraintCheckTime cct;
			// When nothing follows the message text, the check time defaults to PRE_TENTATIVESTUFF.
			if (dfn.length() > 0) {
				// The first character is dropped as a separator, and an unknown name makes valueOf
				// throw IllegalArgumentException.
				String ccts = dfn.substring(1).trim();
				cct = ConstraintCheckTime.valueOf(ccts);
			} else {
				cct = ConstraintCheckTime.PRE_TENTATIVESTUFF;
			}
			put(new Long(errorCode), new ConstraintDefinition(label, expressionText, messageText, cct));
		}
	}
}
