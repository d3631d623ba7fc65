/*
 * Describes an expression given as text in the setting of one named relvar, returning a relation
 * with a single tuple. `executeOperator` and `executeWithContext` both go through
 * `buildExpressionInfo`, which looks up the relvar, parses the text against it and fills the
 * tuple. The tuple holds the expression text and its return type name. It also holds relations of
 * referenced parameters, relvars, insert/delete invocations, nonscalar heading, involved types,
 * inferred keys and the relvar attributes the expression uses. Several headings and the
 * tuple-building helpers are shared with `__EXPRESSIONINFO_STRING`. With no caller transaction, a
 * private session is opened and committed around the work.
 */
package be.LORVAFEN.server;

import static be.LORVAFEN.client.NAMES.ATTRIBUTENAMES;
import static be.LORVAFEN.client.NAMES.VARIOUSNAMES;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

public final class __EXPRESSIONINFOTENTATIVE_STRING_NAME implements HybridOperatorImplementation {

	/**
	 * Argument order matters: `buildExpressionInfo` reads the expression text at position 0 and
	 * the relvar name at position 1.
	 */
	static final String[] argumentTypeNames = new String[] { "STRING", "NAME" };

	static final NameIdentifier referencedAttributesIdentifier = NameIdentifier.get("REFERENCEDATTRIBUTES");

	/**
	 * One NAME attribute, so each tuple of the referenced-attributes relation carries exactly one
	 * attribute name.
	 */
	static final Heading referencedAttributesHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(ATTRIBUTENAMES.ATTRIBUTENAME_I,
			TypeDeclaration.NAME)), false);

	/**
	 * Each relation-valued attribute is declared with one key; the referenced-relvars relation is
	 * keyed on the relvar name, while insert/delete and referenced-attribute relations are keyed
	 * on all their attributes.
	 */
	static Heading heading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(ATTRIBUTENAMES.SP_EXPRESSION_I, new ScalarTypeDeclaration(
			TYPENAMES.STRING_I)), new MyReadOnlyEntry(ATTRIBUTENAMES.TYPENAME_I, new ScalarTypeDeclaration(TYPENAMES.NAME_I)), new MyReadOnlyEntry(
			VARIOUSNAMES._REFERENCEDPARAMETERS, new NonScalarTypeDeclaration(__EXPRESSIONINFO_STRING.referencedParametersHeading,
					TYPENAMES.RELATION_I, Arrays.asList(new KeyDef[] { new KeyDef(new HashSet(Arrays
							.asList(new NameIdentifier[] { VARIOUSNAMES._REFERENCEDPARAMETERS })), false) }), ""
			)),
			new MyReadOnlyEntry(VARIOUSNAMES._REFERENCEDRELVARS, new NonScalarTypeDeclaration(__EXPRESSIONINFO_STRING.referencedRelvarsHeading,
					TYPENAMES.RELATION_I, new LinkedList(Arrays.asList(new KeyDef[] { new KeyDef(new HashSet(Arrays
							.asList(new NameIdentifier[] { ATTRIBUTENAMES.RELVARNAME_I })), false) })), ""
			)), new MyReadOnlyEntry(VARIOUSNAMES._INSERTSDELETESINVOCATIONS, new NonScalarTypeDeclaration(
					__EXPRESSIONINFO_STRING.insertsDeletesHeading, TYPENAMES.RELATION_I, new LinkedList(Arrays
							.asList(new KeyDef[] { new KeyDef(__EXPRESSIONINFO_STRING.insertsDeletesHeading.getAttributeNameIdentifiers(), false) })),
					""
			)), new MyReadOnlyEntry(referencedAttributesIdentifier, new NonScalarTypeDeclaration(referencedAttributesHeading,
					TYPENAMES.RELATION_I, new LinkedList(Arrays
							.asList(new KeyDef[] { new KeyDef(referencedAttributesHeading.getAttributeNameIdentifiers(), false) })), ""
			))), false);

	static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(heading, TYPENAMES.RELATION_I);

	/**
	 * With the constructor private, `getInstance` is the only way to obtain this operator, and
	 * every caller shares this one object.
	 */
	private static final __EXPRESSIONINFOTENTATIVE_STRING_NAME instance = new __EXPRESSIONINFOTENTATIVE_STRING_NAME();

	public static final __EXPRESSIONINFOTENTATIVE_STRING_NAME getInstance() {
		return instance;
	}

	private __EXPRESSIONINFOTENTATIVE_STRING_NAME() {
	}

	/**
	 * Expects `argumentList` to hold the expression value first and the relvar name second; the
	 * returned set always holds exactly one tuple, or an exception propagates.
	 */
	private Set buildExpressionInfo(LinkedList argumentList, Transaction context) {
		boolean ownContext;

		// without a caller-supplied context, a private one is created and released afterwards
		if (context == null) {
			ownContext = true;
			// The private session runs with snapshot isolation off and is named after this class.
			context = new SessionImpl(getClass().getName(), SnapShotIsolationMode.OFF);
		} else
			ownContext = false;

		Set relationFaceValue = new HashSet();

		try {
			// Starts empty and is filled by `fromText` with the parameters the expression uses,
			// then turned into the referenced-parameters relation.
			HashMap parameters = new HashMap();

			ValueBuffer expressionValue = (ValueBuffer) argumentList.getFirst();
			NameIdentifier relvarNameIdentifier = NameIdentifier.get((ValueBuffer) argumentList.get(1));
			Relvar relvar;

			try {
				relvar = context.getRelation(relvarNameIdentifier);
			} catch (ServerMessageException e) {
				// An unknown relvar is reported as runtime error 546, with the relvar name as the
				// only message argument.
				throw new DbmsRuntimeException(546L, new String[] { relvarNameIdentifier.getString() });
			}

			// The text is trimmed before parsing, and the nested context chain combines the named
			// relvar with the relvar names registered for this transaction.
			BaseExpression expr = BaseExpression.fromText(DbmsStringImplementation.getJavaString(expressionValue).trim(), null, new ContextChain(new ContextChain(null, RelvarNameRegistry.forContext(context)),
					relvar), parameters, true, context, true);

			NamedTypedDescriptor typeTable = ServerEngine.getAttributeDescriptor(ATTRIBUTENAMES.TYPENAME_I, null);

			Map result = new HashMap();
			result.put(ATTRIBUTENAMES.SP_EXPRESSION_I, expressionValue);
			// The expression's return type name is converted into a value of the attribute type
			// that `TYPENAME` has in the engine's descriptor.
			result.put(ATTRIBUTENAMES.TYPENAME_I, typeTable.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(
					expr.getReturnTypeImplementation().getTypeName(), typeTable.getHeading()));
			result.put(VARIOUSNAMES._REFERENCEDPARAMETERS, new RelationBuffer(__EXPRESSIONINFO_STRING.referencedParameterTuples(parameters)));
			result.put(VARIOUSNAMES._REFERENCEDRELVARS, new RelationBuffer(__EXPRESSIONINFO_STRING.referencedRelvarTuples(expr)));
			result.put(VARIOUSNAMES._INSERTSDELETESINVOCATIONS, new RelationBuffer(__EXPRESSIONINFO_STRING.insertsDeletesTuples(expr)));
			result.put(VARIOUSNAMES._NONSCALARHEADING, new RelationBuffer(__EXPRESSIONINFO_STRING.nonScalarHeadingTuples(expr)));
			result.put(VARIOUSNAMES._INVOLVEDTYPES, new RelationBuffer(__EXPRESSIONINFO_STRING.involvedTypeTuples(expr)));
			result.put(VARIOUSNAMES._INFERREDKEYS, new RelationBuffer(__EXPRESSIONINFO_STRING.inferredKeyTuples(expr, context)));

			// gather referenced attributes
			Set referencedAttributeIdentifiers = new HashSet();
			// The set starts empty and is filled with the names addToIndex collects for
			// this relvar. If it stays empty, the attribute relation is empty.
			expr.addToIndex(relvar, referencedAttributeIdentifiers);
			
			Set referencedAttributeFaceValue = new HashSet();
			Map attributeNameFaceValue = new HashMap();
			// Since the names come from a `HashSet`, each distinct attribute yields one tuple; for
			// example, two references to the same attribute give one tuple.
			for (NameIdentifier attributeName : (Set<NameIdentifier>) referencedAttributeIdentifiers) {
				attributeNameFaceValue.put(ATTRIBUTENAMES.ATTRIBUTENAME_I, attributeName.getValueBuffer());
				TupleBuffer attributeNameTuple = new TupleBuffer(attributeNameFaceValue, 0);
				referencedAttributeFaceValue.add(attributeNameTuple);
			}

			result.put(referencedAttributesIdentifier, new RelationBuffer(referencedAttributeFaceValue));

			// All collected components become the attributes of the single result tuple.
			relationFaceValue.add(new TupleBuffer(result, 0));
			return relationFaceValue;
		} finally {
			// Runs on both normal return and exception; only a session created here is committed
			// and ended, while a caller's transaction is left to the caller.
			if (ownContext) {
				context.commit((JProgressBar) null);
				ServerEngine.transactionEnded();
			}
		}
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentList) {
		// Passing `null` makes `buildExpressionInfo` open and commit its own session.
		return new RelationBuffer(buildExpressionInfo(argumentList, null));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public LinkedList getComponents() {
		// The component list is taken from `__EXPRESSIONINFO_STRING`, so both operators expose the
		// same result keys.
		return __EXPRESSIONINFO_STRING.resultKeys;
	}

	@Override
	public String getImplementationName() {
		// The description is built from a message template filled with four attribute names in a
		// fixed order.
		return MyMessageFormat.format(Messages.getString("EXPRESSIONINFO_STRING.Predicate"), new String[] { "SP_EXPRESSION",
				"TYPENAME", VARIOUSNAMES._REFERENCEDPARAMETERS.getString(), VARIOUSNAMES._REFERENCEDRELVARS.getString() });
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION";
	}

	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		// Reported as non-deterministic because the result depends on the relvar that the
		// transaction returns at call time.
		return false;
	}

	@Override
	public void readExternal(ObjectInput in) {
		// This operator cannot be externalized; both directions always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeExternal(ObjectOutput out) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ValueBuffer executeWithContext(LinkedList arguments, Transaction context) {
		// Work happens inside the caller's transaction, which is not committed here.
		return new RelationBuffer(buildExpressionInfo(arguments, context));
	}

}
