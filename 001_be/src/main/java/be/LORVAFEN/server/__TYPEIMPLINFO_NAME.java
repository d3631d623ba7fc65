/*
 * Reports the properties of the type implementation registered under a given NAME, as a relation
 * of at most one tuple. The properties are whether it is scalar, whether its type is ordered, its
 * minimum and maximum logical sizes, and its possible representations. The static headings nest:
 * each result tuple holds a POSSREPS relation, and each POSSREPS tuple holds a POSSREPCOMPONENTS
 * relation of component names and types. executeOperator builds the whole tuple in a map and adds
 * it only at the end. A lookup that fails at any step therefore leaves the result empty rather
 * than partial.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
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
import java.util.Map;
import java.util.Set;

final class __TYPEIMPLINFO_NAME implements HybridOperatorImplementation {

	private static final String possRepComponentsName = "POSSREPCOMPONENTS";

	/**
	 * Heading of the innermost relation, with one tuple per possrep component.
	 */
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
	 * Relation-valued attribute holding the components of one possrep. The list passed here has
	 * the same shape as the keys list below but names COMPONENTNAME.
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

	/**
	 * Relation-valued attribute holding all possreps of the type, built the same way with
	 * POSSREPNAME in place of COMPONENTNAME.
	 */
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
	 * A single entry with an empty attribute set, matching a result that never has more than one
	 * tuple.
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
	 * Lists five attribute names for the message template; POSSREPS is not among them.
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
		try {

			AbstractDataType 
				relationDataType = ServerEngine.getDataType("RELATION", null),
				intDataType = ServerEngine.getDataType("INT", null),
				booleanDataType = ServerEngine.getDataType("BOOLEAN", null);
			// The argument buffer is reused unchanged as the TYPENAME value.
			ScalarValueBuffer otNameBuffer = (ScalarValueBuffer)args.get(0);
			String s = DbmsNameImplementation.getJavaString(otNameBuffer);
			// Throws NotFoundException for an unknown name, which is caught below so the call
			// returns an empty relation.
			TypeImplementation typeImplementation = TypeImplementationRegistry.getImplementation(s);
			IntersectableHashMap map = new IntersectableHashMap();
			map.put(
				"TYPENAME", 
				new TypedValue(ServerEngine.getDataType("NAME", null), otNameBuffer)
			);
			// Scalar unless the implementation is a DbmsRelationImplementation.
			map.put(
				"ISSCALAR", 
				new TypedValue(
					booleanDataType,	
					typeImplementation instanceof DbmsRelationImplementation ? 
						DbmsBooleanImplementation.falseValue : 
						DbmsBooleanImplementation.trueValue
				)
			);
			// Taken from the type definition, which is a second registry lookup that can also
			// fail.
			map.put(
				"ISORDERED",
				new TypedValue(
					booleanDataType, 
					TypeImplementationRegistry.getTypeDefinition(s).isOrdered() ?
						DbmsBooleanImplementation.trueValue :
						DbmsBooleanImplementation.falseValue
				)
			);
			map.put(
				"MINIMUMSIZE",
				new TypedValue(
					intDataType, 
					DbmsIntImplementation.getValueBuffer(typeImplementation.getMinLogicalSize())
				)
			);
			map.put(
				"MAXIMUMSIZE",
				new TypedValue(
					intDataType, 
					DbmsIntImplementation.getValueBuffer(typeImplementation.getMaxLogicalSize())
				)
			);
			Attribute componentNameAttribute = ServerEngine.getAttribute("COMPONENTNAME", null);
			Attribute componentTypeNameAttribute = ServerEngine.getAttribute("COMPONENTTYPENAME", null);
			Attribute possRepNameAttribute = ServerEngine.getAttribute("POSSREPNAME", null);
			Set<PossRepImplementation> possReps = typeImplementation.getPossrepImplementations();
			Relation possRepsRelVal = new Relation(possRepHeading);
			// Example: a type with one possrep of two components yields one POSSREPS tuple whose
			// POSSREPCOMPONENTS relation has two tuples. A type with no possreps gets an empty
			// POSSREPS relation.
			for(PossRepImplementation possRep: possReps) {
				String possRepName = possRep.getPossrepName();
				Relation componentsRelVal = new Relation(componentHeading);
				// Each entry maps a component name to its type name, and both are read as strings.
				for (Map.Entry entry : (Set<Map.Entry>) possRep.getComponentNameMap().entrySet()) {
					IntersectableMap componentMap = new IntersectableHashMap();
					componentMap.put("COMPONENTNAME",
						componentNameAttribute.createValue((String)entry.getKey()));
					componentMap.put(
						"COMPONENTTYPENAME",
						componentTypeNameAttribute.createValue((String)entry.getValue())
					);
					componentsRelVal.addTupleWithoutHeadingCheck(
						new Tuple2(componentMap, componentHeading));
				}
				IntersectableMap possRepMap = new IntersectableHashMap();
				possRepMap.put("POSSREPNAME", possRepNameAttribute.createNameValue(possRepName));
				possRepMap.put(
					possRepComponentsName, 
					new TypedValue(
						relationDataType, 
						new RelationBuffer(componentsRelVal))
				);
				possRepsRelVal.addTupleWithoutHeadingCheck(
					new Tuple2(possRepMap, possRepHeading)
				);
			} // for
			map.put(
				possRepsName, 
				new TypedValue(relationDataType, new RelationBuffer(possRepsRelVal))
			);
			// The single tuple is added only after every attribute has been filled.
			result.addTupleWithoutHeadingCheck(new Tuple2(map, heading));
		}
		catch(NotFoundException nfe) { }
		// An unknown type reaches here with the relation still empty instead of failing the call.
		return new RelationBuffer(result);
	}

	// Hyrbid operator:	
	@Override
	public ValueBuffer executeWithSession(LinkedList args, Transaction trans) {
		// The transaction is not used, so both paths give the same result.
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
		// Not deterministic, because the result reflects the registries at the time of the call.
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
