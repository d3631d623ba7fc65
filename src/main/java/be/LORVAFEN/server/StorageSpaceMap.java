package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.MyNameIdentifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

/**
 * This utility class creates a map where all system-defined storage spaces
 * will be present in the read-only Java Properties file. Each key (together with its value)
 * is added to a new entry in the map. 
 */

final class StorageSpaceMap extends HashMap {

	private final static StorageSpaceMap INSTANCE = new StorageSpaceMap();

	private final static long serialVersionUID = -2734817400361006167L;

	static StorageSpaceMap getInstance() {
		return INSTANCE;
	}

	private StorageSpaceMap() {
		Properties prop = SystemDefinedStorageSpacesProperties.getInstance();
		Iterator it = prop.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry o = (Map.Entry)it.next();
			// The key reads "db.number". Splitting at the last dot lets the db name itself contain
			// dots, so "a.b.3" gives db "a.b" and number 3.
			String labeled = (String)o.getKey();
			int pos = labeled.lastIndexOf('.');
			FileNameIdentifier db = new FileNameIdentifier(labeled.substring(0, pos));
			int spaceNumber = Integer.parseInt(labeled.substring(pos + 1));
			Map spacesByNumber;
			// Spaces are grouped per database: each db maps to a map from space number to
			// settings. A repeated number within one db replaces the earlier settings.
			if (this.containsKey(db)) {
				spacesByNumber = (Map)this.get(db);
			} else {
				spacesByNumber = new HashMap();
				this.put(db, spacesByNumber);
			}
			String dfn = (String)o.getValue();
			// The value reads "type, extents count, maximum gaps, gap compression threshold,
			// {attribute, ...}", so the type cannot contain a comma.
			pos = dfn.indexOf(',');
			String typeName = dfn.substring(0, pos).trim();
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf(',');
			int extentsCount = Integer.parseInt(dfn.substring(0, pos).trim());
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf(',');
			int maxGaps = Integer.parseInt(dfn.substring(0, pos).trim());
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf(',');
			int gapCompressionThreshold = Integer.parseInt(dfn.substring(0, pos).trim());
			dfn = dfn.substring(pos + 1).trim();
			pos = dfn.indexOf('}');
			LinkedList locatorAttributeNames = MyNameIdentifier.getNameIdentifiersInEntryOrder(dfn.substring(1, pos).trim(), ',');
			dfn = dfn.substring(pos + 1);
			// Repeated relvar names collapse to one, keeping first-seen order.
			spacesByNumber.put(new Integer(spaceNumber), new StorageSpaceSettings(typeName, extentsCount, maxGaps,
						gapCompressionThreshold, new LinkedHashSet(locatorAttributeNames)));
		}
	}
}
