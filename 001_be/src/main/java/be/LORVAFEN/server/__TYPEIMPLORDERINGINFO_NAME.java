/*
 * For an ordered type named by the argument, describes the interval type built on it, in the same
 * nested heading as __TYPEIMPLINFO_NAME. The result is a relation with at most one tuple, whose
 * POSSREPS relation lists possible representations and their components. The interval type name
 * comes from IntervalTypeNames.forPointType. It serves both as TYPENAME and as the name of the
 * first possrep, which has BEGIN and END components of the point type. A second FROMTO possrep,
 * with FROM and TO components, is added only when all four NEXT, PRIOR, FIRST and LAST operators
 * of the point type are found. An unordered or unknown type yields an empty relation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

final class __TYPEIMPLORDERINGINFO_NAME implements HybridOperatorImplementation {
private static final String possRepComponentsName = "POSSREPCOMPONENTS";

private static final Heading2 componentHeading = 
	new Heading2(
		new HashSet(
			Arrays.asList(
				new Attribute[] {
					ServerEngine.getAttribute("COMPONENTNAME", null),
					ServerEngine.getAttribute("COMPONENTTYPENAME", null)
				}
			)
		)
	);

/**
 * Relation-valued attribute for the components of one possrep, built as in the general type
 * information operator.
 */
private static final Attribute possRepComponentsAttribute =
	new ComputedAttribute(
		ServerEngine.nameAttribute.createNameValue(possRepComponentsName),
		componentHeading,
		"",
		new LinkedList(
			Arrays.asList(
				new Argument[] {
					new Argument(
						1L,
						new HashSet(Arrays.asList(new String[] {"COMPONENTNAME"}))
					)
				}
			)
		)
	);

private static final String possRepsName = "POSSREPS";

private static final Heading2 possRepHeading = 
	new Heading2(
		new HashSet(
			Arrays.asList(
				new Attribute[] {
					ServerEngine.getAttribute("POSSREPNAME", null),
					possRepComponentsAttribute
				}
			)
		)
	);

private static final Attribute possRepsAttribute =
	new ComputedAttribute(
		ServerEngine.nameAttribute.createNameValue(possRepsName),
		possRepHeading,
		"",
		new LinkedList(
			Arrays.asList(
				new Argument[] {
					new Argument(
						1L, 
						new HashSet(Arrays.asList(new String[] {"POSSREPNAME"}))
					)
				}
			)
		)
	);


private static final String[] argumentTypeNames = {"NAME"};

/**
 * One entry with an empty attribute set, in line with a result of at most one tuple.
 */
private static final LinkedList keys =
	new LinkedList(
		Arrays.asList(
			new Argument[] {
				new Argument(1L, new HashSet())
			}
		)
	);

/**
 * Same predicate text as the general type information operator.
 */
private static final String predicate = 
	MyMessageFormat.format(
		Messages.getString("SysRelvarTypeProperties.Predicate"), 
		new String[] {
			"TYPENAME",
			"MINIMUMSIZE",
			"MAXIMUMSIZE",
			"ISORDERED",
			"ISSCALAR"
		}
	);

private static final Heading2 heading =
	new Heading2(
		new HashSet(
			Arrays.asList(
				new Attribute[] {
					ServerEngine.getAttribute("TYPENAME", null),
					ServerEngine.getAttribute("ISSCALAR", null),
					ServerEngine.getAttribute("ISORDERED", null),
					ServerEngine.getAttribute("MINIMUMSIZE", null),
					ServerEngine.getAttribute("MAXIMUMSIZE", null),	
					possRepsAttribute
				}
			)
		)
	);


@Override
public ValueBuffer executeOperator(LinkedList args) {
	Relation result = new Relation(heading);
	ScalarValueBuffer otNameBuffer = (ScalarValueBuffer)args.get(0);
	final String s = DbmsNameImplementation.getJavaString(otNameBuffer);
	try {
		// Looked up before the ordering check, so an unregistered implementation gives an empty
		// result even for an ordered definition.
		TypeImplementation typeImpl = TypeImplementationRegistry.getImplementation(s);
		// An unordered type falls through and no tuple is added.
		if(TypeImplementationRegistry.getTypeDefinition(s).isOrdered()) {
			// Set to 1 only when all four lookups below succeed. The first NotFoundException skips
			// the remaining lookups and leaves it at 0.
			int included = 0;
			try {
				// Operators are looked up by signature strings; for a type named INT the first is
				// NEXTINT(INT) and the last is LASTINT().
				OperatorRegistry.lookupOperator("NEXT" + s + "(" + s + ")");
				OperatorRegistry.lookupOperator("PRIOR" + s + "(" + s + ")");
				OperatorRegistry.lookupOperator("FIRST" + s + "()");
				OperatorRegistry.lookupOperator("LAST" + s + "()");
				included = 1;
			}
			catch(NotFoundException nfe) {}
			AbstractDataType 
				booleanDataType = ServerEngine.getDataType("BOOLEAN", null),
				intDataType = ServerEngine.getDataType("INT" , null);
			String selectorName = IntervalTypeNames.forPointType(s);	
			IntersectableHashMap map = new IntersectableHashMap();
			map.put(
				"TYPENAME", 
				new TypedValue(ServerEngine.getDataType("NAME", null), 
					DbmsNameImplementation.getValueBuffer(selectorName))
			);
			// The interval type is reported as scalar and unordered, whatever the point type is.
			map.put(
				"ISSCALAR", 
				new TypedValue(
					booleanDataType, DbmsBooleanImplementation.trueValue)
			);
			map.put(
				"ISORDERED",
				new TypedValue(
					booleanDataType, DbmsBooleanImplementation.falseValue)
			);
			// Both sizes are twice those of the point type, matching the two point-typed
			// components of each possrep. For example, a minimum and maximum of 8 give 16 and 16.
			map.put(
				"MINIMUMSIZE",
				new TypedValue(intDataType, 
					DbmsIntImplementation.getValueBuffer(
						2 * typeImpl.getMinLogicalSize()
					)
				)
			);
			map.put(
				"MAXIMUMSIZE",
				new TypedValue(intDataType,
					DbmsIntImplementation.getValueBuffer(
						2 * typeImpl.getMaxLogicalSize()
					)
				)
			);
			Relation possRepsRelation = new Relation(possRepHeading);
			Relation componentsRelation;
			IntersectableMap componentMap;
			IntersectableMap possRepMap;
			Attribute componentNameAttribute;
			Attribute componentTypeNameAttribute;
			{
				// The first possrep is always present: it is named after the interval type and has
				// BEGIN and END components of the point type.
				componentsRelation = new Relation(componentHeading);
				componentMap = new IntersectableHashMap();
				// These attribute lookups are held in outer variables because the FROMTO block
				// reuses them.
				componentNameAttribute = ServerEngine.getAttribute("COMPONENTNAME", null);
				componentTypeNameAttribute = ServerEngine.getAttribute("COMPONENTTYPENAME", null);
				{
					componentMap.put("COMPONENTNAME", componentNameAttribute.createValue("BEGIN"));
					componentMap.put("COMPONENTTYPENAME", componentTypeNameAttribute.createValue(s));
					componentsRelation.addTupleWithoutHeadingCheck(new Tuple2(componentMap, componentHeading));
				}
				{
					// A fresh map for the second tuple, rather than reusing the map held by the
					// BEGIN tuple.
					componentMap = new IntersectableHashMap();
					componentMap.put("COMPONENTNAME", componentNameAttribute.createValue("END"));
					componentMap.put("COMPONENTTYPENAME", componentTypeNameAttribute.createValue(s));
					componentsRelation.addTupleWithoutHeadingCheck(new Tuple2(componentMap, componentHeading));
				}
				possRepMap = new IntersectableHashMap();
				possRepMap.put("POSSREPNAME", ServerEngine.getAttribute("POSSREPNAME", null).createNameValue(selectorName));
				possRepMap.put("POSSREPCOMPONENTS", new TypedValue(ServerEngine.getDataType("RELATION", null), new RelationBuffer(componentsRelation)));

				possRepsRelation.addTupleWithoutHeadingCheck(new Tuple2(possRepMap, possRepHeading));
			}
			// The FROMTO possrep mirrors the first one, with FROM and TO components.
			if(included != 0) {
				componentsRelation = new Relation(componentHeading);
				componentMap = new IntersectableHashMap();
				{
					componentMap.put("COMPONENTNAME", componentNameAttribute.createValue("FROM"));
					componentMap.put("COMPONENTTYPENAME", componentTypeNameAttribute.createValue(s));
					componentsRelation.addTupleWithoutHeadingCheck(new Tuple2(componentMap, componentHeading));
				}
				{
					componentMap = new IntersectableHashMap();
					componentMap.put("COMPONENTNAME", componentNameAttribute.createValue("TO"));
					componentMap.put("COMPONENTTYPENAME", componentTypeNameAttribute.createValue(s));
					componentsRelation.addTupleWithoutHeadingCheck(new Tuple2(componentMap, componentHeading));
				}
				possRepMap = new IntersectableHashMap();
				possRepMap.put("POSSREPNAME", ServerEngine.getAttribute("POSSREPNAME", null).createNameValue("FROMTO"));
				possRepMap.put("POSSREPCOMPONENTS", new TypedValue(ServerEngine.getDataType("RELATION", null), new RelationBuffer(componentsRelation)));

				possRepsRelation.addTupleWithoutHeadingCheck(new Tuple2(possRepMap, possRepHeading));
			}
			// POSSREPS holds one or two tuples, depending on the operator check.
			map.put(
				"POSSREPS",
				new TypedValue(
					ServerEngine.getDataType("RELATION", null), 
					new RelationBuffer(possRepsRelation)
				)
			);	
			result.addTupleWithoutHeadingCheck(new Tuple2(map, heading));
		}
	} catch (NotFoundException e) {}
	// Failure to find the implementation or the definition, or an unordered type, reaches here
	// with the relation still empty.
	return new RelationBuffer(result);
}


// Hyrbid operator:	
@Override
public ValueBuffer executeWithSession(LinkedList args, Transaction trans) {
	// The transaction is not used.
	return executeOperator(args);
}

@Override
public String[] getArgumentTypeNames() {
	return argumentTypeNames;
}

@Override
public String getReturnTypeName() {
	return "RELATION";
}

@Override
public boolean isDeterministic() {
	// Not deterministic, because the result depends on the registered types and operators at the
	// time of the call.
	return false;
}

@Override
public Heading2 getHeading() {
	return heading;
}

@Override
public LinkedList getKeys() {
	return keys;
}

@Override
public String getPredicate() {
	return predicate;
}
}
