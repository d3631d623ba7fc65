/*
 * Parses each system-defined relvar entry into a RelvarState keyed by the relvar's NameIdentifier.
 * The value is read left to right as an id, a text template, a braced attribute list, a braced key
 * list and a braced record type list, and each step trims the consumed prefix from the remaining
 * text. Keys and record types are checked against the relvar's attributes and against ids from
 * every entry read earlier. A failed check throws InternalErrorException carrying the offending
 * value.
 */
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
		// Both sets span every entry, so record type ids and key ids must be unique across all
		// relvars, not only within one.
		Collection recordTypeIds = new HashSet();
		Collection errorKeysIds = new HashSet();
		while (it.hasNext()) {
			Map.Entry o = (Map.Entry)it.next();
			String relvarname = (String)o.getKey();
			String dfn = (String)o.getValue();
			int pos = dfn.indexOf(',');
			long relvarid = Long.parseLong(dfn.substring(0, pos).trim());
			// An id whose remainder by 2 is 1, such as 7, is rejected; 8 passes.
			if ((relvarid % 2) == 1) {
				throw new InternalErrorException(Long.toString(relvarid));
			}
			dfn = dfn.substring(pos + 1).trim();
			String tns;
			// A quoted template may contain commas and ends at the next quote; the character after
			// that quote is dropped as the separator, matching the comma consumed in the unquoted
			// branch.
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
			// The attribute list lies between the brace at index 0 and the first closing brace
			// after it. Duplicate names are dropped, entry order is kept, and that order is the
			// order in which the names are passed to the template below.
			LinkedHashSet attlist = MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates(dfn.substring(1, pos).trim(), ',');
			Set attributeNames = new HashSet();
			Iterator attributeIterator = attlist.iterator();
			while (attributeIterator.hasNext()) {
				NameIdentifier attname = (NameIdentifier)attributeIterator.next();
				attributeNames.add(attname);
			}
			// Drops the closing brace and then the single separator character after it.
			dfn = dfn.substring(pos + 1).trim().substring(1).trim();
			String text = MyMessageFormat.format(tns, (NameIdentifier[])attlist.toArray(new NameIdentifier[attlist.size()]));
			DbmsStringImplementation.getValueBuffer(text);
			pos = dfn.indexOf('}', 1);
			// Only the text between the key braces goes into keysl; dfn moves on to the record
			// type list.
			String keysl = dfn.substring(1, pos).trim();
			dfn = dfn.substring(pos + 1).trim().substring(1).trim();
			LinkedList keys = new LinkedList();
			// Each key reads "id, (attributes)" and every id, the last included, needs a comma
			// after it. For "{1, (A, B), 2, (C)}" the first pass takes id 1 with A, B and leaves
			// "2, (C)". The second takes 2 with C and leaves an empty string, which ends the loop.
			// An empty brace pair yields no keys.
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
				// Every key attribute must be one of the relvar's attributes; the exception
				// message shows both sets.
				if (attlist.containsAll(keyatts) == false) {
					throw new InternalErrorException(keyatts.toString() + (char)8834 + attlist.toString());
				}
				keysl = keysl.substring(pos + 1).trim();
				// Between keys a single separator follows the closing parenthesis; after the last
				// key nothing remains.
				if (keysl.length() > 0) {
					keysl = keysl.substring(1).trim();
				}
				keys.addLast(new ErrorKeyDef(keyatts, keyid));
			}
			// The record type list ends at the first closing brace, so no entry may contain one,
			// and any text after it is ignored.
			pos = dfn.indexOf('}', 1);
			String recordTypesText = dfn.substring(1, pos).trim();
			dfn = dfn.substring(pos + 1).trim();
			LinkedList recordTypes = new LinkedList();
			while (recordTypesText.length() > 0) {
				// The generated name is the index within this relvar plus the first 57 characters
				// of the relvar name. For example, the first record type of ORDERS gets
				// "R0_ORDERS".
				String recordTypeName = "R" + recordTypes.size() + "_" +
						relvarname.substring(0, Math.min(relvarname.length(), 57));
				ScalarValueBuffer recordTypeNameValue
				= DbmsNameImplementation.getValueBufferWithoutException(recordTypeName);
				// Each entry reads "id, DBMS file, storage space id, (record attributes), (index
				// attributes), inline maximum length". The storage space id is not range-checked
				// here.
				pos = recordTypesText.indexOf(',');
				String recordTypeIdText = recordTypesText.substring(0, pos).trim();
				long recordTypeId = Long.parseLong(recordTypeIdText);
				recordTypesText = recordTypesText.substring(pos + 1).trim();
				if (recordTypeIds.contains(new Long(recordTypeId))) {
					throw new InternalErrorException(Long.toString(recordTypeId));
				} else {
					recordTypeIds.add(new Long(recordTypeId));
				}
				pos = recordTypesText.indexOf(',');
				FileNameIdentifier fileName = new FileNameIdentifier(recordTypesText.substring(0, pos).trim());
				recordTypesText = recordTypesText.substring(pos + 1).trim();
				pos = recordTypesText.indexOf(',');
				int storageSpaceId = Integer.parseInt(recordTypesText.substring(0, pos).trim());
				recordTypesText = recordTypesText.substring(pos + 1).trim();
				// Record attributes lie between the parenthesis at index 0 and the next closing
				// one.
				pos = recordTypesText.indexOf(')', 1);
				LinkedHashSet recordAttributes = MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates(recordTypesText.substring(1, pos).trim(), ',');
				recordTypesText = recordTypesText.substring(pos + 1).trim().substring(1).trim();
				pos = recordTypesText.indexOf(')', 1);
				LinkedHashSet indexAttributes = MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates(recordTypesText.substring(1, pos).trim(), ',');
				// Index attributes must all appear among this record type's attributes; they are
				// not checked against the relvar's attribute list.
				if (recordAttributes.containsAll(indexAttributes) == false) {
					throw new InternalErrorException(indexAttributes.toString() + (char)8834 + recordAttributes.toString());
				}
				recordTypesText = recordTypesText.substring(pos + 1).trim();
				// Drops the separator before the maximum length.
				recordTypesText = recordTypesText.substring(1).trim();
				pos = recordTypesText.indexOf(',');
				String maximumLengthText;
				// The last maximum length has no trailing comma, and that marks the end of the list.
				if (pos < 0) {
					maximumLengthText = recordTypesText;
					recordTypesText = "";
				} else {
					maximumLengthText = recordTypesText.substring(0, pos).trim();
					recordTypesText = recordTypesText.substring(pos + 1).trim();
				}
				int maximumLength = Integer.parseInt(maximumLengthText);
				recordTypes.addLast(new StorageDescriptor(recordTypeId, recordTypeNameValue, fileName,
							storageSpaceId, recordAttributes, indexAttributes, maximumLength));
			}
			// The RelvarState gets a new value buffer for the formatted template text, the
			// attribute set, and the keys and record types in list order.
			this.put(NameIdentifier.get(relvarname), new RelvarState(relvarid,
						DbmsStringImplementation.getValueBuffer(text), attributeNames, keys, recordTypes));
		}
	}
}
