/*
 * Builds relation tuples from an owned index by joining each index entry, through its tuple
 * number, with the matching rows of the foreign record types and with per-attribute values read
 * from files. extendTuples narrows the index scan with a key tuple and keeps only tuples
 * consistent with it, while groupTuplesByKey scans the whole index and maps each tuple id to its
 * needed attributes. The estimate methods give page-count costs for the planner from the index
 * page count and the tuple statistics of the superclass.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class ExtendedRelationOperator extends OwnedIndexOperator
{
	/**
	 * Set once in the constructor when the index key names equal the requested attributes;
	 * groupTuplesByKey then trims each entry's map to the needed attributes before extending it.
	 */
	private boolean isSameHeading;
	
	ExtendedRelationOperator(Index index, Set attributes)
	{
		super(index, attributes);
		isSameHeading = (index.getKeyNames().equals(attributes));
	}
	@Override
	Relation extendTuples(Tuple2 keyTuple, Transaction session)
	{
		//return the tuples found by scanning the index with the values of keyTuple, extended with the values of the foreign record types and of the remaining attributes
		Index index=getIndex();
		IndexSpace indexSpace=index.getIndexSpace();
		Heading2 heading = indexSpace.getIndexHeading();
		// Only indexed names can drive the scan; the full key values stay in keyValues to check
		// foreign and file values afterwards.
		IntersectableMap selectionValues = keyTuple.getValues().intersect(indexSpace.getIndexedNames());
		IntersectableMap keyValues = keyTuple.getValues();
		Iterator itr;
		Relation extendedRelation=new Relation(heading);
		LinkedList IndexEntryList = index.scanWithMap(session,selectionValues);
		Iterator recordType;
		Iterator attributeItr;
		itr=IndexEntryList.iterator();
		while(itr.hasNext())
		{
			IndexEntry currentEntry=(IndexEntry)itr.next();
			RelvarTupleId indexTuple=currentEntry.getIndexEntryType();
			long tupleNumber=indexTuple.getTupleId();
			IntersectableMap qualifiedValues=currentEntry.getMap();
			boolean areForeignTuplesComplete=true;
			//union over all foreign relvars
			for(recordType=getForeignRecordTypes().iterator();recordType.hasNext() && areForeignTuplesComplete;)
			{
				RecordType currentRecordType=(RecordType)recordType.next();
				RecordTuple recordTuple=currentRecordType.readRecord(tupleNumber,session);
				IntersectableHashMap foreignTupleValues=currentRecordType.toTupleValues(recordTuple);
				// A foreign row is accepted only if it agrees with the key tuple on every name
				// both hold; e.g. key {A=1,B=2} and foreign row {B=3,C=4} compare {B=3} with {B=2}
				// and reject the entry. Once false, the loop conditions stop reading further
				// record types and attributes.
				areForeignTuplesComplete=(foreignTupleValues.intersect(keyValues.keySet()).equals(keyValues.intersect(foreignTupleValues.keySet())));
				if(areForeignTuplesComplete)
				{
					qualifiedValues.putAll(foreignTupleValues);
				}
			}
			//union over all attributes not in the key (native + foreign keys)
			for(attributeItr=getRemainingAttributes().iterator();attributeItr.hasNext() && areForeignTuplesComplete;)
			{
				String attribute=(String) attributeItr.next();
				// Each remaining attribute lives in its own file, addressed by attribute name and
				// tuple number, and is wrapped as a value of the attribute's possible
				// representation.
				FileBackedValue myContent=ServerEngine.readFileValue(indexSpace.attributeFilePath(attribute,tupleNumber),session);
				TypedValue obtainedValue=new TypedValue(indexSpace.getIndexHeading().getAttributeByName(attribute).getPossRep(),new ScalarValueBuffer(myContent.readContent()));
				if(keyValues.containsKey(attribute))//in case this attribute was selected by the keyTuple
				{
					areForeignTuplesComplete=obtainedValue.equals(keyValues.get(attribute));//check if it selected the right tuple
				}
				if(areForeignTuplesComplete)
				{
					qualifiedValues.put(attribute,obtainedValue);
				}	
			}	
			// Entries that failed any check are dropped; a kept tuple carries its tuple number.
			if(areForeignTuplesComplete)
			{
				extendedRelation.addTupleWithoutHeadingCheck(new Tuple2(qualifiedValues,heading,tupleNumber));
			}
		}	
		return extendedRelation;
	}
	@Override
	Map groupTuplesByKey(Transaction session,IntersectableMap navigationValues,IntersectableMap remainingValues)
	{
		//select tuple, extend it and put it in a hashmap with as key the tuple id
		Index index=getIndex();
		IndexSpace indexSpace=index.getIndexSpace();
		Set keyAndForeignKeySet=getNeededAttributes();
		Map hashMap=new HashMap();
		
		// Scans every index entry, with no selection.
		LinkedList IndexEntryList = index.scan(session);
		Iterator itr;
		Iterator recordType;
		Iterator attributeItr;
		itr=IndexEntryList.iterator();
		while(itr.hasNext())
		{
			IndexEntry currentEntry=(IndexEntry) itr.next();
			RelvarTupleId indexTuple=currentEntry.getIndexEntryType();
			long tupleNumber=indexTuple.getTupleId();
			IntersectableMap recordTupleValues=currentEntry.getMap();
			if(isSameHeading)
			{
				recordTupleValues=recordTupleValues.intersect(keyAndForeignKeySet);
			}
			//union over all foreign relvars
			for(recordType=getForeignRecordTypes().iterator();recordType.hasNext();){
			RecordType currentRecordType=(RecordType)recordType.next();
			RecordTuple recordTuple=currentRecordType.readRecord(tupleNumber,session);
			IntersectableHashMap extensionValues=currentRecordType.toTupleValues(recordTuple);
			// Only the needed attributes of each foreign row are merged, so its other columns do
			// not reach the map.
			recordTupleValues.putAll(extensionValues.intersect(keyAndForeignKeySet));
			}
			
			//union over all non(PK+FK)attributes
			for(attributeItr=getRemainingAttributes().iterator();attributeItr.hasNext();){
				String attribute=(String) attributeItr.next();
				FileBackedValue myContent=ServerEngine.readFileValue(indexSpace.attributeFilePath(attribute,tupleNumber),session);
				TypedValue obtainedValue=new TypedValue(indexSpace.getIndexHeading().getAttributeByName(attribute).getPossRep(),new ScalarValueBuffer(myContent.readContent()));
				recordTupleValues.put(attribute,obtainedValue);
				}
			// Only the attributes in getNeededAttributes survive, so a value read from file is
			// kept only if its attribute is also in that set; the map is stored under the entry's
			// RelvarTupleId.
			IntersectableMap permanentHash=recordTupleValues.intersect(keyAndForeignKeySet);
			hashMap.put(indexTuple,permanentHash);
		}
		return hashMap;
	}
	@Override
	long estimateRows()
	{
		Set allNeededAttributes=getNeededAttributes();
		// When the index key names cover all needed attributes the estimate is the index page
		// count minus one; otherwise two units per tuple are added. E.g. 11 pages and 100 tuples
		// give 10 or 210.
		if(getIndex().getKeyNames().containsAll(allNeededAttributes))
		{
			return getIndex().getIndexManager().getPageCount()-1;
		}
		else
		{
			return getIndex().getIndexManager().getPageCount()-1+(getStatistics().getTupleCount()*2L); 
		}
	}
	@Override
	public long getMaxPageSpan()
	{
		long pageSpan=getIndex().getIndexManager().getPageCount()-1;
		//number of tuples
		long nLines=getStatistics().getTupleCount();
		// Each tuple adds the foreign read cost plus two units per remaining attribute; e.g. 11
		// pages, 100 tuples, foreign cost 3 and 2 remaining attributes give 10+100*(3+4)=710.
		pageSpan=pageSpan+nLines*(getForeignReadCost()+2*getRemainingAttributes().size());
		
		return pageSpan;
	}
}
