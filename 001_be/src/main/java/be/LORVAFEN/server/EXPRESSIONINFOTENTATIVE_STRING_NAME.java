/*
 * Computes a one-row relation that describes an expression text, parsed in the scope of the relvar
 * named by the second argument. computeRelation resolves the index space relvar for that name and
 * parses the text against it. It then fills most relation-valued attributes through the static
 * helpers of EXPRESSIONINFO_STRING, and adds the set of attribute names the expression reads from
 * that relvar. executeOperator does the work in a local transaction that it commits itself, while
 * executeInSession uses the caller's session.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

final class EXPRESSIONINFOTENTATIVE_STRING_NAME implements HybridOperatorImplementation {
	/**
	 * Name of the extra relation-valued attribute; its nested heading holds only the
	 * attribute-name attribute, with one row per referenced name.
	 */
	static final String referencedAttributesName = "REFERENCEDATTRIBUTES";
	static final KeyIndex referencedAttributesHeading = new KeyIndex(
			new HashSet(Arrays.asList(new Attribute[] {ServerEngine.attributeNameAttribute})));

	static final String[] argumentTypeNames = new String[]{
		"STRING",
		"NAME"
	};	
	
	/**
	 * The static block runs after the fields above, so referencedAttributesHeading is already set
	 * when it is used here.
	 */
	static	KeyIndex resultHeading;
	static {
		// Each relation-valued entry is a ComputedAttribute that pairs its nested heading with an
		// Argument naming attributes of that heading.
		resultHeading = new KeyIndex (new HashSet(Arrays.asList(new Attribute[] {
				ServerEngine.getAttribute("SP_EXPRESSION", (SessionState) null),
				ServerEngine.getAttribute("TYPENAME", (SessionState) null),
				new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(EXPRESSIONINFO_STRING.referencedParametersName), EXPRESSIONINFO_STRING.referencedParametersHeading, "",
						new LinkedList(Arrays.asList(new Argument[] { new Argument(1, new HashSet(Arrays.asList(new String[] { "PARAMETERNAME" }))) }))),
				new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(EXPRESSIONINFO_STRING.referencedRelvarsName), EXPRESSIONINFO_STRING.referencedRelvarsHeading, "",
						new LinkedList(Arrays.asList(new Argument[] { new Argument(1, new HashSet(Arrays.asList(new String[] { "RELVARNAME" }))) }))),
				new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(EXPRESSIONINFO_STRING.insertsDeletesName), EXPRESSIONINFO_STRING.insertsDeletesHeading, "",
						new LinkedList(Arrays.asList(new Argument[] { new Argument(1, EXPRESSIONINFO_STRING.insertsDeletesHeading.getAttributeNames()) }))),
				new ComputedAttribute(ServerEngine.attributeNameAttribute.createValue(referencedAttributesName), referencedAttributesHeading, "",
						new LinkedList(Arrays.asList(new Argument[] { new Argument(1, referencedAttributesHeading.getAttributeNames()) })))
		})));		
	}
	
	
	private Relation computeRelation (LinkedList a, SessionState s) {
		// without a session of the caller, a local transaction is used and committed here
		SessionState s2 = s == null ? new LocalTransaction(this.getClass().getName(), true) : s;
		Relation result = new Relation (resultHeading);
		try {
			// Passed to parse and later read by referencedParameters, so the parse must run before
			// the tuple is built.
			IntersectableHashMap parameters = new IntersectableHashMap();
			// Argument 0 is the expression text and argument 1 the relvar name, in the order of
			// argumentTypeNames.
			ScalarValueBuffer v0 = (ScalarValueBuffer)a.get(0);
			ValueBuffer v1 = (ValueBuffer)a.get(1);

			AbstractDataType typeName = ServerEngine.getDataType("NAME", null);
			Relvar indexSpaceRelvar;
			// Both lookup failures become the same runtime error 546, whose only message parameter
			// is the relvar name as a Java string.
			try {
				indexSpaceRelvar = s2.getIndexSpaceRelvar(new Value(typeName, v1));
			} catch (IndexSpaceNotFoundException e) {
				throw new DbmsRuntimeException(546, new String[] { DbmsNameImplementation.getJavaString((ScalarValueBuffer)v1) });
			} catch (IndexSpaceException e) {
				throw new DbmsRuntimeException(546, new String[] { DbmsNameImplementation.getJavaString((ScalarValueBuffer)v1) });
			}
			
			// The text is trimmed only for parsing, so SP_EXPRESSION below keeps v0 as given. The
			// parse gets a Scope around the index space relvar, and its last flag is true where
			// EXPRESSIONINFO_STRING passes false.
			final Expression3 expression = Expression3.parse(DbmsStringImplementation.getJavaString(v0).trim(), s2,
					new Scope(null, indexSpaceRelvar), parameters, new StringInterner(), true);


			AbstractDataType relation = ServerEngine.getDataType("RELATION", null);
			Attribute typeNameAttribute = ServerEngine.getAttribute("TYPENAME", (SessionState) null);
			IntersectableHashMap tuple = new IntersectableHashMap();
			
			tuple.put("SP_EXPRESSION", new Value(ServerEngine.getDataType("STRING", null), v0));
			tuple.put("TYPENAME", typeNameAttribute.createValue(expression.getScope().getName()));
			tuple.put(EXPRESSIONINFO_STRING.referencedParametersName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.referencedParameters(parameters))));
			tuple.put(EXPRESSIONINFO_STRING.referencedRelvarsName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.referencedRelvars(expression))));
			tuple.put(EXPRESSIONINFO_STRING.insertsDeletesName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.insertsDeletes(expression))));
			tuple.put(EXPRESSIONINFO_STRING.nonScalarHeadingName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.nonScalarHeading(expression))));
			tuple.put(EXPRESSIONINFO_STRING.involvedTypesName, new Value(relation, new RelationBuffer(EXPRESSIONINFO_STRING.involvedTypes(expression))));
			tuple.put(EXPRESSIONINFO_STRING.inferredKeysName, new Value(relation,
					new RelationBuffer(EXPRESSIONINFO_STRING.inferredKeys(expression))));

			Set<String> attributeNames = new HashSet();
			// Names collected against the relvar go into a set, so a name read twice appears once;
			// an empty set leaves REFERENCEDATTRIBUTES an empty relation.
			expression.collectReferencedAttributeNames(indexSpaceRelvar, attributeNames);
			Relation r = new Relation(referencedAttributesHeading);
			// One map is reused: each pass overwrites ATTRIBUTENAME before adding a new
			// Restriction over it.
			IntersectableMap resultTuple = new IntersectableHashMap();
			for (String s3: attributeNames) {
				resultTuple.put("ATTRIBUTENAME", new Value(typeName, DbmsNameImplementation.getValueBuffer(s3)));
				r.addTupleWithoutHeadingCheck(new Restriction(resultTuple, referencedAttributesHeading));
			}
			
			tuple.put(referencedAttributesName, new Value(relation, new RelationBuffer(r)));

			result.addTupleWithoutHeadingCheck(new Restriction(tuple, resultHeading));
			
			return result;
		} finally {
			// Runs on normal return and on exception alike, so a locally opened transaction is
			// committed either way; a caller's session is left to the caller.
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

	/**
	 * Shares the constraint list of EXPRESSIONINFO_STRING: one Argument with index 1 and no
	 * attribute names.
	 */
	@Override
	public LinkedList getResultConstraints() {
		return EXPRESSIONINFO_STRING.emptyConstraints;
	}

	/**
	 * Reuses the predicate message of EXPRESSIONINFO_STRING, filled with four of the result's
	 * attribute names.
	 */
	@Override
	public String getPredicate() {
		return MyMessageFormat.format(Messages.getString("EXPRESSIONINFO_STRING.Predicate"), //$NON-NLS-1$
				new String[] { "SP_EXPRESSION", "TYPENAME", "REFERENCEDPARAMETERS", "REFERENCEDRELVARS" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION";
	}
	
	/**
	 * Not deterministic, because the result depends on the relvars and index spaces visible to the
	 * session and not only on the arguments.
	 */
	@Override
	public boolean isDeterministic() {
		return false;
	}

}
