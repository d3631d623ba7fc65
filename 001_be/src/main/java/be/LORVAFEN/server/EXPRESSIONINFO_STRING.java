/*
 * Computes a one-row relation that describes an expression text parsed without any relvar scope.
 * The row gives the expression's type, the parameters and relvars it references, the relvars it
 * would insert into or delete from, the relvars its checks touch, its heading, the types it
 * involves and its inferred keys. computeRelation parses the text once and hands the result to one
 * static helper per relation-valued attribute. Each helper builds a relation over its own static
 * heading and returns an empty relation where the feature does not apply. The helpers and headings
 * are package-visible and are also used by EXPRESSIONINFOTENTATIVE_STRING_NAME.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class EXPRESSIONINFO_STRING implements HybridOperatorImplementation {
	private final static String keyAttributesName = "KEYATTRIBUTES";
	/**
	 * Nested heading of each KEYATTRIBUTES value: a single attribute-name column, with one row per
	 * attribute of one key.
	 */
	private final static KeyIndex keyAttributesHeading = new KeyIndex(
			new HashSet(Arrays.asList(new Attribute[] {ServerEngine.attributeNameAttribute})));

	static final String dbcChecksName = "DBCCHECKS";
	
	static final String inferredKeysName = "INFERREDKEYS";
	
	static final String insertsDeletesName = "INSERTSDELETESINVOCATIONS";
	
	static final String involvedTypesName = "INVOLVEDTYPES";
	
	static final String nonScalarHeadingName = "NONSCALARHEADING";
	
	static final String parameterNameName = "PARAMETERNAME"; 

	static final String referencedParametersName = "REFERENCEDPARAMETERS";

	static final String referencedRelvarsName = "REFERENCEDRELVARS";

	
	/**
	 * Dedicated attribute of type NAME for PARAMETERNAME, used by referencedParametersHeading and
	 * referencedParameters.
	 */
	static final Component parameterNameAttribute = new Component(
			ServerEngine.attributeNameAttribute.createValue(parameterNameName), ServerEngine.getDataType("NAME", null), 60);

		
	/**
	 * Same two attributes as insertsDeletesHeading: relvar name and operation type, with one row
	 * per pair.
	 */
	static final KeyIndex dbcChecksHeading = new KeyIndex(new HashSet(Arrays.asList(new Attribute[]{
		ServerEngine.relvarNameAttribute,
		ServerEngine.getAttribute("OPERATIONTYPE", (SessionState) null)	
	})));
	
	/**
	 * A relation of relations, where each row holds one KEYATTRIBUTES value; unlike the result
	 * attributes, its Argument has index -1.
	 */
	static final KeyIndex inferredKeysHeading = new KeyIndex(new HashSet(Arrays.asList(new Attribute[]{
			new ComputedAttribute(ServerEngine.attributeNameAttribute.parseValue(EXPRESSIONINFO_STRING.keyAttributesName), keyAttributesHeading, "",
					Arrays.asList(new Argument[] {
							new Argument(-1, new HashSet(Arrays.asList(new String[] {"KEYATTRIBUTES"})))					
					}))})));	
	
	static final KeyIndex insertsDeletesHeading = new KeyIndex(new HashSet(Arrays.asList(new Attribute[]{
			ServerEngine.relvarNameAttribute,
			ServerEngine.getAttribute("OPERATIONTYPE", (SessionState) null)	
		})));

	
	static final KeyIndex involvedTypesHeading = new KeyIndex(new HashSet(Arrays.asList(new Attribute[]{
			ServerEngine.getAttribute("TYPENAME", (SessionState) null)	
		})));	
		
	
	static final KeyIndex nonScalarHeadingHeading = new KeyIndex(new HashSet(Arrays.asList(new Attribute[]{
			ServerEngine.attributeNameAttribute,
			ServerEngine.getAttribute("TYPENAME", (SessionState) null)	
		})));	
	
	
	
	static final KeyIndex referencedParametersHeading = new KeyIndex(new HashSet(Arrays.asList(new Attribute[]{
		ServerEngine.getAttribute("TYPENAME", (SessionState) null),
		EXPRESSIONINFO_STRING.parameterNameAttribute	
	})));

	
	static final KeyIndex referencedRelvarsHeading = new KeyIndex(new HashSet(Arrays.asList(new Attribute[]{
		ServerEngine.relvarNameAttribute
	})));
	

	
	
	static final String[] argumentTypeNames = new String[] { "STRING" };

	/**
	 * Holds the expression text and its type name plus one relation-valued attribute per helper
	 * below, each pairing its nested heading with an Argument naming attributes of that heading.
	 */
	static final KeyIndex resultHeading = new KeyIndex(new HashSet(Arrays.asList(new Attribute[] {
			ServerEngine.getAttribute("SP_EXPRESSION", (SessionState) null),
			ServerEngine.getAttribute("TYPENAME", (SessionState) null),
			new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(referencedParametersName), referencedParametersHeading, "",
					new LinkedList(Arrays.asList(new Argument[] { new Argument(1, new HashSet(Arrays.asList(new String[] { "PARAMETERNAME" }))) }))),
			new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(referencedRelvarsName), referencedRelvarsHeading, "",
					new LinkedList(Arrays.asList(new Argument[] { new Argument(1, new HashSet(Arrays.asList(new String[] { "RELVARNAME" }))) }))),
			new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(insertsDeletesName), insertsDeletesHeading, "",
					new LinkedList(Arrays.asList(new Argument[] { new Argument(1, insertsDeletesHeading.getAttributeNames()) }))),
			new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(dbcChecksName), dbcChecksHeading, "",
					new LinkedList(Arrays.asList(new Argument[] { new Argument(1, dbcChecksHeading.getAttributeNames()) }))),
			new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(nonScalarHeadingName), nonScalarHeadingHeading, "",
					new LinkedList(Arrays.asList(new Argument[] { new Argument(1, new HashSet(Arrays.asList(new String[] { "ATTRIBUTENAME" }))) }))),
			new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(inferredKeysName), inferredKeysHeading, "",
					new LinkedList(Arrays.asList(new Argument[] { new Argument(1, new HashSet(Arrays.asList(new String[] { keyAttributesName }))) }))),
			new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(involvedTypesName), involvedTypesHeading, "",
					new LinkedList(Arrays.asList(new Argument[] { new Argument(1, new HashSet(Arrays.asList(new String[] { "TYPENAME" }))) })))					
	})));

	/**
	 * Turns one key's attribute-name set into a relation; the same map is overwritten for each
	 * name, and an empty set gives an empty relation.
	 */
	private static AbstractRelation attributeNamesRelation(AttributeNameSet a) {
		Relation r = new Relation(keyAttributesHeading);
		IntersectableMap resultTuple = new IntersectableHashMap();
		for (String s3 : (Set<String>) a.getAttributeNames()) {
			resultTuple.put("ATTRIBUTENAME", ServerEngine.attributeNameAttribute.parseValue(s3));
			r.addTupleWithHeadingCheck(new Restriction(resultTuple, keyAttributesHeading));
		}
		return r;
	}
	
	
	/**
	 * One Argument with index 1 and an empty name set, used as the result constraints of both
	 * operators.
	 */
	static final LinkedList emptyConstraints = new LinkedList(Arrays.asList(new Argument[]{
			new Argument(1, new HashSet())
	}));

	
	/**
	 * Only a scope named RELATION is analysed, and there e must be a RelationOperator for the cast
	 * to succeed. Its check expression text is parsed again with no scope or parameter map, and
	 * applyBindings fills a map from each index space to its assignment kinds.
	 */
	static Relation dbcChecks(SessionState s, Expression3 e) {
		Relation r = new Relation (EXPRESSIONINFO_STRING.dbcChecksHeading);
		// There are no braces, so this if governs the whole try statement, and any other scope
		// returns the empty relation at once.
		if (e.getScope().getName().equals("RELATION"))
		try {
			HashMap indexSpaces = new HashMap();
			((RelationOperator)Expression3.parse(((RelationOperator)e).getCheckExpressionText(), s, null, null, new StringInterner(), false)).applyBindings(indexSpaces);

			IntersectableMap tuple = new IntersectableHashMap();
			// One row per index space and assignment kind; for example, one index space with two
			// kinds gives two rows with the same RELVARNAME.
			for (Map.Entry indexSpaceEntry : (Set<Map.Entry>)indexSpaces.entrySet()) {
				tuple.put("RELVARNAME", ((IndexSpace)indexSpaceEntry.getKey()).getRelvarName());
				for (AssignmentKind o : (HashSet<AssignmentKind>)indexSpaceEntry.getValue()) {
					tuple.put("OPERATIONTYPE", o.toValue());
					r.addTupleWithoutHeadingCheck(new Restriction(tuple, dbcChecksHeading));
				}
			}
		} catch (ViolationException ignored) {}

	// A ViolationException from the nested parse or bindings is swallowed, so r keeps whatever
	// rows were added before it, possibly none.
	return r;
	}
	

	/**
	 * Applies only to RelationOperator instances. Each AttributeNameSet in the attribute list
	 * becomes one row whose KEYATTRIBUTES is built by attributeNamesRelation, added with a heading
	 * check unlike most helpers here.
	 */
	static AbstractRelation inferredKeys(Expression3 e) {
		Relation r = new Relation(EXPRESSIONINFO_STRING.inferredKeysHeading);
		if (e instanceof RelationOperator) {
			AbstractDataType relation = ServerEngine.getDataType("RELATION", null);
			IntersectableMap tuple = new IntersectableHashMap();
			for (AttributeNameSet keyAttributeNames : (LinkedList<AttributeNameSet>) ((RelationOperator)e).getAttributeList()) {
				tuple.put(keyAttributesName, new Value (relation, new RelationBuffer(EXPRESSIONINFO_STRING.attributeNamesRelation(keyAttributeNames))));
				r.addTupleWithHeadingCheck(new Restriction(tuple, inferredKeysHeading));
			}
		}
		return r;
		
	}
	
	
	/**
	 * applyBindings on the expression itself fills the map from index space to assignment kinds;
	 * an expression that binds nothing yields an empty relation.
	 */
	static Relation insertsDeletes(Expression3 e) {
		Relation r = new Relation (EXPRESSIONINFO_STRING.insertsDeletesHeading);
		IntersectableMap tuple = new IntersectableHashMap();
		HashMap affectedIndexSpaces = new HashMap();
		e.applyBindings(affectedIndexSpaces);
		for (Map.Entry indexSpaceEntry : (Set<Map.Entry>)affectedIndexSpaces.entrySet()) {
			tuple.put("RELVARNAME", ((IndexSpace)indexSpaceEntry.getKey()).getRelvarName());
			// Inner loop adds one row per kind while RELVARNAME stays fixed for the current index
			// space.
			for (AssignmentKind o : (HashSet<AssignmentKind>)indexSpaceEntry.getValue()) {
				tuple.put("OPERATIONTYPE", o.toValue());
				r.addTupleWithoutHeadingCheck(new Restriction(tuple, insertsDeletesHeading));
			}
		}

	return r;
	}
	
	
	/**
	 * Type names are gathered into a set, so each appears once, and are stored as NAME values.
	 */
	static Relation involvedTypes(Expression3 e) {
		AbstractDataType name = ServerEngine.getDataType("NAME", null);
		Relation r = new Relation (EXPRESSIONINFO_STRING.involvedTypesHeading);
		IntersectableMap tuple = new IntersectableHashMap();
		Set<String> typeNames = new HashSet();
		e.collectInvolvedTypeNames(typeNames);
		for (String s3 : typeNames) {
			tuple.put("TYPENAME", new Value (name, DbmsNameImplementation.getValueBuffer(s3)));
			r.addTupleWithoutHeadingCheck(new Restriction(tuple, involvedTypesHeading));
		}
		return r;
	}

	
	/**
	 * Works only for a RELATION scope, where the expression is cast to RelationOperator; each
	 * heading entry gives its attribute name and the name of its type.
	 */
	static Relation nonScalarHeading(Expression3 e) {
		Attribute typeName = ServerEngine.getAttribute("TYPENAME", (SessionState) null);
		Relation r = new Relation(EXPRESSIONINFO_STRING.nonScalarHeadingHeading);
		if (e.getScope().getName().equals("RELATION")) {
			KeyIndex heading = ((RelationOperator)e).getHeading();
			IntersectableMap tuple = new IntersectableHashMap();
			for (Map.Entry<String, Attribute> a: (Set<Map.Entry>)heading.entrySet()) {
				tuple.put("ATTRIBUTENAME", ServerEngine.attributeNameAttribute.createValue(a.getKey()));
				tuple.put("TYPENAME", typeName.createValue(a.getValue().getType().getName()));
				r.addTupleWithoutHeadingCheck(new Restriction(tuple, nonScalarHeadingHeading));
			}
		}
		return r;
	}
	
	
	/**
	 * Reads the map that parse received: each key is a parameter name, and its value is an
	 * Expression3 whose scope name, converted with parseValue, is the parameter's type.
	 */
	static Relation referencedParameters(IntersectableHashMap parameters) {
		Attribute typeName = ServerEngine.getAttribute("TYPENAME", (SessionState) null);
		Relation r = new Relation (EXPRESSIONINFO_STRING.referencedParametersHeading);
		IntersectableMap tuple = new IntersectableHashMap();
		for (Map.Entry<String, Expression3> e: (Set<Map.Entry>)parameters.entrySet()) {
			tuple.put("PARAMETERNAME", EXPRESSIONINFO_STRING.parameterNameAttribute.createValue(e.getKey()));
			tuple.put("TYPENAME", typeName.parseValue(e.getValue().getScope().getName()));
			r.addTupleWithoutHeadingCheck(new Restriction(tuple, referencedParametersHeading));
		}
		return r;
	}

	
	/**
	 * Relvar names arrive as Values already, so they are stored without conversion, and the set
	 * removes duplicates.
	 */
	static Relation referencedRelvars(Expression3 expression) {
		Relation r = new Relation (EXPRESSIONINFO_STRING.referencedRelvarsHeading);
		IntersectableMap tuple = new IntersectableHashMap();
		Set<Value> referencedRelvarNames = new HashSet();
		expression.collectReferencedRelvarNames(referencedRelvarNames);
		for (Value relvarNameValue: referencedRelvarNames) {	
			tuple.put("RELVARNAME", relvarNameValue);
			r.addTupleWithoutHeadingCheck(new Restriction(tuple, referencedRelvarsHeading));
		}
		return r;
	}
	
	
	/**
	 * Argument 0 holds the expression text. When s is null the parse and the DBCCHECKS analysis
	 * receive the local transaction s2, which is only committed here.
	 */
	private Relation computeRelation (LinkedList a, SessionState s) {
		// without a session of the caller, a local transaction is opened and committed here
		SessionState s2 = s == null ? new LocalTransaction(this.getClass().getName(), true) : s;
		Relation result = new Relation (resultHeading);
		try {
			// Handed to parse and then read by referencedParameters, so the parse has to come
			// first.
			IntersectableHashMap parameters = new IntersectableHashMap();
			ScalarValueBuffer v0 = (ScalarValueBuffer)a.get(0);
			// Parsed with no scope and the last flag false; the text is trimmed only here, and
			// SP_EXPRESSION keeps v0 unchanged.
			final Expression3 expression = Expression3.parse(DbmsStringImplementation.getJavaString(v0).trim(), s2,
					null, parameters, new StringInterner(), false);


			AbstractDataType relation = ServerEngine.getDataType("RELATION", null);
			Attribute typeNameAttribute = ServerEngine.getAttribute("TYPENAME", (SessionState) null);
			IntersectableHashMap tuple = new IntersectableHashMap();
			
			tuple.put("SP_EXPRESSION", new Value(ServerEngine.getDataType("STRING", null), v0));
			tuple.put("TYPENAME", typeNameAttribute.createValue(expression.getScope().getName()));
			tuple.put(EXPRESSIONINFO_STRING.referencedParametersName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.referencedParameters(parameters))));
			tuple.put(EXPRESSIONINFO_STRING.referencedRelvarsName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.referencedRelvars(expression))));
			tuple.put(EXPRESSIONINFO_STRING.insertsDeletesName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.insertsDeletes(expression))));
			// The only helper that takes the session, since it parses the check expression again
			// within s2.
			tuple.put(EXPRESSIONINFO_STRING.dbcChecksName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.dbcChecks(s2, expression))));
			tuple.put(EXPRESSIONINFO_STRING.nonScalarHeadingName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.nonScalarHeading(expression))));
			tuple.put(EXPRESSIONINFO_STRING.involvedTypesName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.involvedTypes(expression))));
			tuple.put(EXPRESSIONINFO_STRING.inferredKeysName, new Value(relation,
					new RelationBuffer(EXPRESSIONINFO_STRING.inferredKeys(expression))));

			// Exactly one tuple results; an exception from the parse propagates once the finally
			// block has run.
			result.addTupleWithoutHeadingCheck(new Restriction(tuple, resultHeading));
			
			return result;
		} finally {
			// Also runs when parsing throws, so a local transaction is committed either way.
			if (s == null) {
				s2.commit();
			}
		}
	}
	
	@Override
	public ValueBuffer executeOperator(LinkedList a) {
		return new RelationBuffer(computeRelation(a, null));
	}

	@Override
	public ValueBuffer executeInSession(LinkedList a, SessionState s) {
		return new RelationBuffer(computeRelation(a, s));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public KeyIndex getResultHeading() {
		return resultHeading;
	}

	@Override
	public LinkedList getResultConstraints() {
		return emptyConstraints;
	}

	/**
	 * Predicate message filled with four of the result's attribute names, in this order.
	 */
	@Override
	public String getPredicate() {
		return MyMessageFormat.format(Messages.getString("EXPRESSIONINFO_STRING.Predicate"), //$NON-NLS-1$
				new String[] { "SP_EXPRESSION", "TYPENAME", referencedParametersName, referencedRelvarsName }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION";
	}
	
	/**
	 * Not deterministic, because the result depends on the relvars and types visible to the
	 * session and not only on the text.
	 */
	@Override
	public boolean isDeterministic() {
		return false;
	}

}
