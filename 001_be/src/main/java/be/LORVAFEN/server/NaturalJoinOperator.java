/*
 * Evaluates a natural join of two operand plans by grouping both relations on the heading's
 * non-key names and joining only groups present on both sides. Within a group every pair of tuples
 * is merged attribute by attribute through per-domain combine and range operators taken from the
 * heading, and a pair whose combined value is flagged by the range operator is dropped.
 * buildRelation evaluates the smaller operand first and skips the larger one when it is empty; the
 * static helpers also work directly on materialised relations.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class NaturalJoinOperator extends Operator2
{
	private Operator2 smallerOperand,largerOperand;
	private Heading2 heading;
	private RelationFactory resultFactory;
	private Set joinAttributes;
	
	NaturalJoinOperator(Operator2 left, Operator2 right, Heading2 heading2, 
			RelationFactory boundFactory,Set joinAttributes)
	{
		//order the operands by cardinality
		boolean isLeftSmaller=left.getCardinality()<right.getCardinality(); 
		this.smallerOperand=isLeftSmaller?left:right;
		this.largerOperand=isLeftSmaller?right:left;
		this.heading=heading2;
		this.resultFactory=boundFactory;
		this.joinAttributes = joinAttributes;
	}
	@Override
	public Table buildRelation(Transaction session, IntersectableMap selectionMap, IntersectableMap keyThetaValue) 
	{
		Relation minLefthandSide=(Relation)smallerOperand.buildRelation(session,selectionMap,keyThetaValue);
		// An empty smaller side makes the join empty, so the larger operand is never built.
		if(minLefthandSide.size() == 0){
	        return new Relation(heading);
	    }
		Relation maxRighthandSide=(Relation) largerOperand.buildRelation(session, selectionMap,keyThetaValue);
		return joinRelations(minLefthandSide,maxRighthandSide,heading,resultFactory,joinAttributes);
	}
	@Override
	public long getCardinality() 
	{
		return smallerOperand.getCardinality() + largerOperand.getCardinality();
	}

	//static helper methods
	static Table joinRelations(Relation minLefthandSide, Relation maxRighthandSide, Heading2 heading, RelationFactory resultFactory, Set joinAttributes) {

		 // Projects the heading to the join attributes only when they are fewer than the heading's
		 // attributes; e.g. a 5-attribute heading with 3 join attributes yields a 3-attribute
		 // result heading, and every output tuple is cut down the same way.
		 Heading2 resultHeading = (joinAttributes.size() < heading.size()) ? (Heading2)heading.intersect(joinAttributes) : heading;
		 Table resultRelation=resultFactory.createResult(resultHeading);
		 
		 // So we have the relations that satisfy the selection conditions. Now we need
		//to group each relation on the intersected key
		IntersectableMap minLefthandGroups =minLefthandSide.restrictTo(heading.getNonKeyNames());
		//we also only needs the groups that are present in the lefthandside
		IntersectableMap maxRighthandGroups = maxRighthandSide.restrictTo(heading.getNonKeyNames()).intersect(minLefthandGroups.keySet());
		
		//scratch pad
		LinkedList myArgumentList = new LinkedList();
		// Both scratch structures are handed to every joinGroups call and reset inside
		// combineTuples, so they are allocated once per join instead of once per tuple pair.
		IntersectableHashMap lastCombinator = new IntersectableHashMap();
		
		//now join each group
	    Set entrySet = maxRighthandGroups.entrySet();
	    for(Iterator i = entrySet.iterator(); i.hasNext();){
	    	Map.Entry next = (Map.Entry)i.next();
	    	Relation maxRighthandGroupRelation = (Relation)next.getValue();
	    	// Present because the right-hand groups were intersected with the left-hand keys.
	    	Relation minLefthandGroupRelation = (Relation)minLefthandGroups.get(next.getKey());
	    	//Build the relation
	        Iterator joinedIterator = joinGroups(minLefthandGroupRelation,maxRighthandGroupRelation,heading,myArgumentList,lastCombinator).iterator();
	        while(joinedIterator.hasNext())
	        {
	            Tuple2 joinedTuple = (Tuple2)joinedIterator.next();
	            resultRelation.addTupleWithoutHeadingCheck(new Tuple2(joinedTuple.getValues().intersect(joinAttributes),resultHeading));
	        }	
	    }
	    return resultRelation;
	}

	/**
	 * Nested loop over each pair; groups of 3 and 4 tuples lead to 12 combineTuples calls, and any
	 * pair rejected with ServerException4 is left out.
	 */
	static Relation joinGroups(Relation minGroupRelation, Relation maxGroupRelation,	Heading2 heading, 
			LinkedList scratch, IntersectableHashMap lastCombinator) 
	{
		IntersectableHashMap width=heading.getWidths();
		IntersectableHashMap range=heading.getRanges();
		Set domainNames = heading.getDomainNames();
		Relation joinedRelation=new Relation(heading);
		
		Iterator left,right;
		for(left=minGroupRelation.iterator();left.hasNext();){
			Tuple2 leftTuple=(Tuple2)left.next();
			for(right=maxGroupRelation.iterator();right.hasNext();){
				Tuple2 rightTuple=(Tuple2)right.next();
				try {
					joinedRelation.addTupleWithoutHeadingCheck(combineTuples(leftTuple,rightTuple,heading,domainNames,range,width,scratch,lastCombinator));
				} 
				catch (ServerException4 e) {
					//Combine tuples could throw an exception. If combineTuples(. . .) threw an exception, then don't include
					//the tuple in the join relation
				}
			}
		}
		return joinedRelation;
	}

	static Tuple2 combineTuples(Tuple2 leftTuple, Tuple2 rightTuple, Heading2 heading,Set domainNames, IntersectableHashMap range, IntersectableHashMap width, LinkedList myArgumentList, IntersectableHashMap combinedValues) 
	throws ServerException4
	{
	    String domainName;
	    Iterator domainNameIterator;
	    TypedValue tl,tr;
	    //reuse the values, this way we allocate needed structures only once
	    combinedValues.clear();
	    boolean rangeException = false;
	    for(domainNameIterator =  domainNames.iterator(); domainNameIterator.hasNext() && !rangeException; )
	    {
	    	domainName = (String)domainNameIterator.next();
	        tl = leftTuple.attributeValue(domainName);
	        tr = rightTuple.attributeValue(domainName);

	        // The width entry for a domain combines the left and right values and the range entry
	        // tests the combined value; a true answer marks the pair as out of range and ends the
	        // loop.
	        Operator combinator = (Operator)width.get(domainName);
	        Operator restrictor = (Operator)range.get(domainName);
	        // The list is emptied and refilled so it holds exactly the two operands for the
	        // combiner, then only the combined value for the restrictor.
	        myArgumentList.clear();
	        myArgumentList.addLast(tl);
	        myArgumentList.addLast(tr);
	        TypedValue combined = combinator.invoke(myArgumentList, null);
	        myArgumentList.clear();
	        myArgumentList.add(combined);

	        if(DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)restrictor.invoke(myArgumentList, null).getValue()))
	        {
	        	rangeException=true;
	        }
	        else
	        {
	        	combinedValues.put(domainName, combined);
	        }
	    }
	    if(!rangeException)
	    {
	    	// A fresh map keeps returned tuples apart from the reused combinedValues; combined
	    	// values override the left tuple's values for the same names, and names found only in
	    	// the right tuple are not copied.
	    	IntersectableHashMap newMap=new IntersectableHashMap();
	    	newMap.putAll(leftTuple.getValues());
	    	newMap.putAll(combinedValues);
	    	return new Tuple2(newMap,heading);
	    }
	    else
	    {
	    	throw new ServerException4();
	    }	
	}
	static Relation joinWithHeading(Heading2 heading, Relation newMinLefthandSide, Relation myRightHand) {
		// Supplies fresh scratch structures for callers that join two relations directly.
		return joinGroups(newMinLefthandSide,myRightHand,heading,new LinkedList(), new IntersectableHashMap());
	}

	/**
	 * Same grouping as joinRelations, but every joined tuple is kept with the full heading instead
	 * of being projected.
	 */
	static Relation naturalJoin(Relation minLefthandSide, Relation maxRighthandSide, Heading2 myHeading) {
		Relation myRelation=new Relation(myHeading);
		
		// So we have the relations that satisfy the selection conditions. Now we need
		//to group each relation on the intersected key
		IntersectableMap minLefthandGroups =minLefthandSide.restrictTo(myHeading.getNonKeyNames());
		//we also only needs the groups that are present in the lefthandside
		IntersectableMap maxRighthandGroups = maxRighthandSide.restrictTo(myHeading.getNonKeyNames()).intersect(minLefthandGroups.keySet());
		
		//scratch pad
		LinkedList myArgumentList = new LinkedList();
		IntersectableHashMap lastCombinator = new IntersectableHashMap();
		
		Iterator i;
		//now join each group
		for(i = maxRighthandGroups.entrySet().iterator(); i.hasNext();){
			Map.Entry next = (Map.Entry)i.next();
			Relation maxRighthandGroupRelation = (Relation)next.getValue();
			Relation minLefthandGroupRelation = (Relation)minLefthandGroups.get(next.getKey());
			myRelation.addTuplesWithoutHeadingCheck(joinGroups(minLefthandGroupRelation,maxRighthandGroupRelation,myHeading,myArgumentList,lastCombinator));
		}
		return myRelation;
	}
}
