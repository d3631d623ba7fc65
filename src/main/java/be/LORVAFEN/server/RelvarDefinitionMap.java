package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.MyNameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This utility class creates a map where all system-defined relvars
 * will be present in the read-only Java Properties file. Each key (together with its value)
 * is added to a new entry in the map. 
 */

final class RelvarDefinitionMap extends HashMap {

	private final static long serialVersionUID = -2734817400361006167L;

	RelvarDefinitionMap() {
		SystemDefinedRelvarsProperties relvars = new SystemDefinedRelvarsProperties();
		Iterator it = relvars.entrySet().iterator();
		// Both sets span every entry, so foreign key ids and key ids must be unique across all
		// relvars, not only within one.
		Collection foreignKeyNums = new HashSet();
		Collection errorKeysIds = new HashSet();
		while (it.hasNext()) {
			Map.Entry o = (Map.Entry)it.next();
			String relvarname = (String)o.getKey();
			String dfn = (String)o.getValue();
			int pos = dfn.indexOf(',');
			long relvarid = Long.parseLong(dfn.substring(0, pos).trim());
			// Only ids with remainder 1 are rejected, which means positive odd ids.
			if ((relvarid % 2) == 1) {
				throw new InternalErrorException(Long.toString(relvarid));
			}
			dfn = dfn.substring(pos + 1).trim();
			String tns;
			if (dfn.charAt(0) == '"') {
				pos = dfn.indexOf('"', 1);
				tns = dfn.substring(1, pos).trim();
				dfn = dfn.substring(pos + 1).trim().substring(1).trim();
			} else {
				pos = dfn.indexOf(',');
				tns = dfn.substring(0, pos).trim();
				dfn = dfn.substring(pos + 1).trim();
			}
			pos = dfn.indexOf('}', 1);
			// Attribute order is kept and duplicates are dropped. The position of each name is its
			// argument index when the text pattern is formatted below.
			LinkedHashSet attlist = MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates(dfn.substring(1, pos).trim(), ',');
			Set attributeNames = new HashSet();
			Iterator attributeIterator = attlist.iterator();
			while (attributeIterator.hasNext()) {
				NameIdentifier attname = (NameIdentifier)attributeIterator.next();
				attributeNames.add(attname);
			}
			dfn = dfn.substring(pos + 1).trim().substring(1).trim();
			String text = MyMessageFormat.format(tns, (NameIdentifier[])attlist.toArray(new NameIdentifier[attlist.size()]));
			DbmsStringImplementation.getValueBuffer(text);
			pos = dfn.indexOf('}', 1);
			String keysl = dfn.substring(1, pos).trim();
			dfn = dfn.substring(pos + 1).trim().substring(1).trim();
			LinkedList keys = new LinkedList();
			// The key list reads "id, (att, ...), id, (att, ...)". Each id must lie within 0 to
			// 199999, and every key attribute must be an attribute of this relvar.
			while (keysl.length() > 0) {
				pos = keysl.indexOf(',');
				String keynum = keysl.substring(0, pos).trim();
				int keyid = Integer.parseInt(keynum);
				if (keyid < 0 || keyid > 199999) {
					throw new InternalErrorException(keynum);
				}
				if (errorKeysIds.contains(new Integer(keyid))) {
					throw new InternalErrorException(Integer.toString(keyid));
				} else {
					errorKeysIds.add(new Integer(keyid));
				}
				keysl = keysl.substring(pos + 1).trim();
				pos = keysl.indexOf(')');
				LinkedHashSet keyatts = MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates(keysl.substring(1, pos).trim(), ',');
				if (attlist.containsAll(keyatts) == false) {
					throw new InternalErrorException(keyatts.toString() + (char)8834 + attlist.toString());
				}
				keysl = keysl.substring(pos + 1).trim();
				// The separator after ")" is stripped only when another key follows.
				if (keysl.length() > 0) {
					keysl = keysl.substring(1).trim();
				}
				keys.addLast(new ErrorKeyDef(keyatts, keyid));
			}
			pos = dfn.indexOf('}', 1);
			String risl = dfn.substring(1, pos).trim();
			dfn = dfn.substring(pos + 1).trim();
			LinkedList foreignkeys = new LinkedList();
			while (risl.length() > 0) {
				// The generated name is the index within this relvar plus the first 57 characters
				// of the relvar name. For example, the first foreign key of ORDERS gets
				// "R0_ORDERS".
				String fkname = "R" + foreignkeys.size() + "_" +
						relvarname.substring(0, Math.min(relvarname.length(), 57));
				ScalarValueBuffer tpdescrsn
				= DbmsNameImplementation.getValueBufferWithoutException(fkname);
				// Each entry reads "id, relvar, keyid, (home atts), (other atts), space". The key
				// id is not range-checked here.
				pos = risl.indexOf(',');
				String foreignkeynum = risl.substring(0, pos).trim();
				long foreignkeyid = Long.parseLong(foreignkeynum);
				risl = risl.substring(pos + 1).trim();
				if (foreignKeyNums.contains(new Long(foreignkeyid))) {
					throw new InternalErrorException(Long.toString(foreignkeyid));
				} else {
					foreignKeyNums.add(new Long(foreignkeyid));
				}
				pos = risl.indexOf(',');
				FileNameIdentifier otherrelvarname = new FileNameIdentifier(risl.substring(0, pos).trim());
				risl = risl.substring(pos + 1).trim();
				pos = risl.indexOf(',');
				int keyid = Integer.parseInt(risl.substring(0, pos).trim());
				risl = risl.substring(pos + 1).trim();
				pos = risl.indexOf(')', 1);
				LinkedHashSet homeatts = MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates(risl.substring(1, pos).trim(), ',');
				risl = risl.substring(pos + 1).trim().substring(1).trim();
				pos = risl.indexOf(')', 1);
				LinkedHashSet nonhomeatts = MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates(risl.substring(1, pos).trim(), ',');
				// The second attribute list must be a subset of the first.
				if (homeatts.containsAll(nonhomeatts) == false) {
					throw new InternalErrorException(nonhomeatts.toString() + (char)8834 + homeatts.toString());
				}
				risl = risl.substring(pos + 1).trim();
				risl = risl.substring(1).trim();
				pos = risl.indexOf(',');
				String spacenum;
				// The last space number has no trailing comma, and that marks the end of the list.
				if (pos < 0) {
					spacenum = risl;
					risl = "";
				} else {
					spacenum = risl.substring(0, pos).trim();
					risl = risl.substring(pos + 1).trim();
				}
				int space = Integer.parseInt(spacenum);
				foreignkeys.addLast(new StorageDescriptor(foreignkeyid, tpdescrsn, otherrelvarname,
							keyid, homeatts, nonhomeatts, space));
			}
			this.put(NameIdentifier.get(relvarname), new RelvarState(relvarid,
						DbmsStringImplementation.getValueBuffer(text), attributeNames, keys, foreignkeys));
		}
	}
}
