/*
 * Holds a relation's name, its type name and its ordered list of attribute names, and renders the
 * attributes as a relation of tuples that pair a 1-based ordinal with each attribute's name
 * buffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class RelationHeader {
	
	/**
	 * The attributes list is kept by reference, not copied, so later changes by the caller show
	 * through getAttributes and toRelationBuffer. Each element must be a NameIdentifier, or the
	 * cast throws ClassCastException.
	 */
	RelationHeader(NameIdentifier name, LinkedList attributes, NameIdentifier typeName) {
		this.name = name;
		this.attributes = attributes;
		this.typeName = typeName;
		for (Iterator iter = attributes.iterator(); iter.hasNext();) {
			NameIdentifier attName = (NameIdentifier) iter.next();
			attributeNames.addLast(attName.getString());
		}
	}
	
	final LinkedList getAttributes() {
		return attributes;
	}

	RelationBuffer toRelationBuffer() {
		Set headerTuples = new HashSet();
		int i = 0;
		for (Iterator iter = attributes.iterator(); iter.hasNext();) {
			NameIdentifier attName = (NameIdentifier) iter.next();
			Map attributeMap = new HashMap();
			// Ordinals are 1-based and follow list order, so attributes [A, B] give tuples with
			// ORDINAL_I 1 and 2. This keeps the attribute order that the unordered set would
			// otherwise lose.
			attributeMap.put(NAMES$ATTRIBUTENAMES.ORDINAL_I, DbmsIntImplementation.getValueBuffer(i+1));
			attributeMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I, attName.getValueBuffer()); 
			headerTuples.add(new TupleBuffer(attributeMap, 0));
			i += 1;
		}
		return new RelationBuffer(headerTuples);
	}

	final NameIdentifier getName() {
		return name;
	}

	final NameIdentifier getTypeName() {
		return typeName;
	}

	private final NameIdentifier name;
	private final NameIdentifier typeName;
	private final LinkedList attributes;
	private final LinkedList attributeNames = new LinkedList();
}
