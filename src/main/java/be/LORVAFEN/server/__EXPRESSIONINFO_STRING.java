/*
 * Evaluates a STRING argument as expression text and returns a relation with one tuple describing
 * it: the text, its return type name, and seven relation-valued attributes listing referenced
 * parameters, referenced relvars, relvar and operation type pairs, DBC checks, result heading
 * attributes, involved types and inferred keys. evaluate parses the text once through
 * BaseExpression.fromText and hands the parsed expression to the static tuple builders. Each
 * builder returns a set of TupleBuffers that evaluate wraps in a RelationBuffer. The static
 * headings at the top fix the shape those builders fill, and returnTypeDeclaration is derived from
 * resultHeading. The operator is reached through the shared instance; executeOperator runs in a
 * session made for the call, executeWithContext in the caller's transaction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.NAMES$VARIOUSNAMES;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

/**
 * Has no instance fields, so the shared instance holds no per-call state; all working data lives
 * in locals of evaluate and the static builders.
 */
public final class __EXPRESSIONINFO_STRING implements HybridOperatorImplementation {


	/**
	 * Name of the only attribute of inferredKeysHeading; each of its values is a relation of key
	 * attribute names.
	 */
	private static final NameIdentifier keyAttributeName = NameIdentifier.get("KEYATTRIBUTES");
	/**
	 * Heading of the inner relation in an inferred key: one ATTRIBUTENAME of type NAME per key
	 * attribute, as filled by keyToTupleSet.
	 */
	private static final Heading keyAttributeHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, TypeDeclaration.NAME)), false);
	
	private static final __EXPRESSIONINFO_STRING instance = new __EXPRESSIONINFO_STRING();

	static final NameIdentifier parameterNameIdentifier = NameIdentifier.get("PARAMETERNAME");
	/**
	 * Descriptor for PARAMETERNAME; referencedParameterTuples uses its type implementation and
	 * heading to turn a parameter name string into a value, and referencedParametersHeading takes
	 * its type from here, so this field must be initialized before that heading.
	 */
	static final ScalarValueHolder parameterAttribute = new ScalarValueHolder(parameterNameIdentifier, (ScalarTypeDeclaration)TypeDeclaration.NAME, Integer.MIN_VALUE);
	
	/**
	 * Same two attributes as insertsDeletesHeading; both are declared keyed on all their
	 * attributes, so a relvar can appear once per operation type.
	 */
	static final Heading dbcChecksHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.RELVARNAME_I, TypeDeclaration.NAME), new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I, ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I, null).getTypeDeclaration())), false);
	/**
	 * Single attribute KEYATTRIBUTES whose type is a relation over keyAttributeHeading keyed on
	 * ATTRIBUTENAME, so each _INFERREDKEYS tuple holds one key as a set of attribute names.
	 */
	static final Heading inferredKeysHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(keyAttributeName, new NonScalarTypeDeclaration(keyAttributeHeading, TYPENAMES.RELATION_I, Arrays.asList(new KeyDef[] {new KeyDef(new HashSet(Arrays.asList(new NameIdentifier[] {NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I})), false)}), Messages.getString("__EXPRESSIONINFO_STRING.KeyAttributePredicate")))), false);
	static final Heading insertsDeletesHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.RELVARNAME_I, TypeDeclaration.NAME), new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I, ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I, null).getTypeDeclaration())), false);
	static final Heading involvedTypesHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I, ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.TYPENAME_I, null).getTypeDeclaration())), false);
	/**
	 * Heading of _NONSCALARHEADING: one attribute name and its type name per attribute of the
	 * expression's result heading.
	 */
	static final Heading nonScalarHeadingHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, TypeDeclaration.NAME), new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I, ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.TYPENAME_I, null).getTypeDeclaration())), false);
	static final Heading referencedParametersHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I, ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.TYPENAME_I, null).getTypeDeclaration()), new MyReadOnlyEntry(parameterNameIdentifier, parameterAttribute.getTypeDeclaration())), false);
	static final Heading referencedRelvarsHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.RELVARNAME_I, TypeDeclaration.NAME)), false);
	static final String[] argumentTypeNames = new String[] {"STRING"};
	/**
	 * Shape of the result tuple: SP_EXPRESSION, TYPENAME and seven relation-valued attributes,
	 * each with its own heading, key and predicate text. evaluate puts exactly these nine names
	 * into its tuple map, so an attribute added here needs a matching put there. Static fields
	 * initialize in textual order, so every heading used here must be declared above.
	 */
	static final Heading resultHeading = new Heading(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I, ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I, null).getTypeDeclaration()), new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I, ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.TYPENAME_I, null).getTypeDeclaration()), new MyReadOnlyEntry(NAMES$VARIOUSNAMES._REFERENCEDPARAMETERS, new NonScalarTypeDeclaration(referencedParametersHeading, TYPENAMES.RELATION_I, new LinkedList(Arrays.asList(new KeyDef[] {new KeyDef(new HashSet(Arrays.asList(new NameIdentifier[] {parameterNameIdentifier})), false)})), Messages.getString("__EXPRESSIONINFO_STRING.ReferencedParametersPredicate"))), new MyReadOnlyEntry(NAMES$VARIOUSNAMES._REFERENCEDRELVARS, new NonScalarTypeDeclaration(referencedRelvarsHeading, TYPENAMES.RELATION_I, new LinkedList(Arrays.asList(new KeyDef[] {new KeyDef(new HashSet(Arrays.asList(new NameIdentifier[] {NAMES$ATTRIBUTENAMES.RELVARNAME_I})), false)})), "The expression references database relvar §RELVARNAME§.")), new MyReadOnlyEntry(NAMES$VARIOUSNAMES._INSERTSDELETESINVOCATIONS, new NonScalarTypeDeclaration(insertsDeletesHeading, TYPENAMES.RELATION_I, new LinkedList(Arrays.asList(new KeyDef[] {new KeyDef(insertsDeletesHeading.getAttributeNameIdentifiers(), false)})), "The expression contains statement tuple references for operation type §OPERATIONTYPE§ on relvar §RELVARNAME§.")), new MyReadOnlyEntry(NAMES$VARIOUSNAMES._DBCCHECKS, new NonScalarTypeDeclaration(dbcChecksHeading, TYPENAMES.RELATION_I, new LinkedList(Arrays.asList(new KeyDef[] {new KeyDef(dbcChecksHeading.getAttributeNameIdentifiers(), false)})), Messages.getString("__EXPRESSIONINFO_STRING.DbcchecksPredicate"))), new MyReadOnlyEntry(NAMES$VARIOUSNAMES._NONSCALARHEADING, new NonScalarTypeDeclaration(nonScalarHeadingHeading, TYPENAMES.RELATION_I, new LinkedList(Arrays.asList(new KeyDef[] {new KeyDef(new HashSet(Arrays.asList(new NameIdentifier[] {NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I})), false)})), Messages.getString("__EXPRESSIONINFO_STRING.1"))), new MyReadOnlyEntry(NAMES$VARIOUSNAMES._INFERREDKEYS, new NonScalarTypeDeclaration(inferredKeysHeading, TYPENAMES.RELATION_I, new LinkedList(Arrays.asList(new KeyDef[] {new KeyDef(new HashSet(Arrays.asList(new NameIdentifier[] {NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I})), false)})), Messages.getString("__EXPRESSIONINFO_STRING.InferredKeysPredicate"))), new MyReadOnlyEntry(NAMES$VARIOUSNAMES._INVOLVEDTYPES, new NonScalarTypeDeclaration(involvedTypesHeading, TYPENAMES.RELATION_I, new LinkedList(Arrays.asList(new KeyDef[] {new KeyDef(new HashSet(Arrays.asList(new NameIdentifier[] {NAMES$ATTRIBUTENAMES.TYPENAME_I})), false)})), Messages.getString("__EXPRESSIONINFO_STRING.InvovledTypesPredicate")))), false);
	/**
	 * A single key with no attributes, which fits a result that holds exactly one tuple whenever
	 * evaluate returns.
	 */
	static final LinkedList resultKeys = new LinkedList(Arrays.asList(new KeyDef[] {new KeyDef(new HashSet(), false)}));
	/**
	 * Built from resultHeading, so it must stay declared after it.
	 */
	static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(resultHeading, TYPENAMES.RELATION_I);	
			
	/**
	 * Turns a key into one-attribute tuples: key {A, B} gives two tuples, ATTRIBUTENAME A and
	 * ATTRIBUTENAME B, and a key with no attributes gives an empty set. The local keyAttributeName
	 * inside the loop shadows the static field of the same name.
	 */
	private static Set keyToTupleSet(final KeyDef keyDef) {
		final Set tupleSet = new HashSet();
		final Map tupleMapBuf = new HashMap();

		for(Iterator i = keyDef.getAttributeNameIdentifiers().iterator(); i.hasNext();) {
			final NameIdentifier keyAttributeName = (NameIdentifier)i.next();
		
			tupleMapBuf.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, keyAttributeName.getValueBuffer());

			// The same map is refilled and handed to a new TupleBuffer on each pass, with its one
			// key overwritten each time; the other builders follow this pattern.
			tupleSet.add(new TupleBuffer(tupleMapBuf, 0));						
		}
		
		return tupleSet;
	}

	/**
	 * Lists relvar and operation type pairs for a relation-valued expression, taken from a fresh
	 * parse of its renderDbmsAlt text rather than from the expression passed in. prepareRelVars
	 * fills a map from each StoredRelvar to a HashSet of ChangeKind, and one tuple is made per
	 * pair: relvar R with two change kinds gives two tuples sharing RELVARNAME R. Other
	 * expressions give an empty set.
	 */
	static Set dbcCheckTuples(final Transaction ctx, final BaseExpression expression) {
		final Set tupleSet = new HashSet();

		if(expression.getReturnTypeImplementation().getTypeName().equals("RELATION")){
			try {
				final HashMap paramMap = new HashMap();
				// The re-parse passes a null parameter map and resolves names through the
				// transaction's RelvarNameRegistry; only UnknownAttributeException is caught
				// below, and any other exception leaves the method.
				BaseExpression.fromText(expression.renderDbmsAlt(), null, new ContextChain(null, RelvarNameRegistry.forContext(ctx)), null, false, ctx, true).prepareRelVars(paramMap);
				
				final Map tupleMapBuf = new HashMap();
				
				for(Iterator i = paramMap.entrySet().iterator(); i.hasNext();) {
					final Map.Entry tEntry = (Map.Entry)i.next();
					final StoredRelvar tRelvar = (StoredRelvar)tEntry.getKey();
					// RELVARNAME is set once per relvar and kept while the inner loop overwrites
					// OPERATIONTYPE for each change kind; a relvar with an empty change set adds
					// no tuple.
					tupleMapBuf.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, tRelvar.getNameIdentifier().getValueBuffer());
										
					for(Iterator ii = ((HashSet)tEntry.getValue()).iterator(); ii.hasNext();) {
						tupleMapBuf.put(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I, ((ChangeKind)ii.next()).getValueBuffer());
					
						tupleSet.add(new TupleBuffer(tupleMapBuf, 0));						
					}					
				}
			} catch(UnknownAttributeException e) {
				// an expression that cannot be re-parsed yields no DBC checks
			}
		}
		
		return tupleSet;		
	}

	/**
	 * Only relation-typed expressions report keys; every other expression yields an empty
	 * set. One tuple is made per inferred key.
	 */
	static Set inferredKeyTuples(final BaseExpression expression, final Transaction ctx) {
		final Set tupleSet = new HashSet();
		if(expression.getReturnTypeImplementation().getTypeName().equals("RELATION")) {
			final Map tupleMapBuf = new HashMap();
	
			// Keys come from the expression with the transaction passed in, so the result can
			// differ between transactions.
			for(Iterator i1 = expression.getKeyDefs(ctx).iterator(); i1.hasNext();) {
				final KeyDef keyDef = (KeyDef)i1.next();
				
				// Each key gets its own RelationBuffer of name tuples, and KEYATTRIBUTES is
				// overwritten per key: keys {A} and {A, B} give two tuples holding relations of
				// one and two names.
				tupleMapBuf.put(keyAttributeName, new be.LORVAFEN.typeimplementations.RelationBuffer(keyToTupleSet(keyDef)));

				tupleSet.add(new TupleBuffer(tupleMapBuf, 0));						
			}
		}
		
		return tupleSet;
	}
	
	/**
	 * Same pairing as dbcCheckTuples, but read from prepareRelVars on the expression as parsed,
	 * with no return type test, so expressions of any type can contribute.
	 */
	static Set insertsDeletesTuples(final BaseExpression expression) {
		final Set tupleSet = new HashSet();
		final Map tupleMapBuf = new HashMap();
		final HashMap paramMap = new HashMap();
		expression.prepareRelVars(paramMap);
		for(Iterator i = paramMap.entrySet().iterator(); i.hasNext();) {
			final Map.Entry tEntry = (Map.Entry)i.next();
			final StoredRelvar tRelvar = (StoredRelvar)tEntry.getKey();
			tupleMapBuf.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, tRelvar.getNameIdentifier().getValueBuffer());
										
			for(Iterator ii = ((HashSet)tEntry.getValue()).iterator(); ii.hasNext();) {
				tupleMapBuf.put(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I, ((ChangeKind)ii.next()).getValueBuffer());
					
				tupleSet.add(new TupleBuffer(tupleMapBuf, 0));						
			}					
		}
		
		return tupleSet;
	}
	
	/**
	 * One TYPENAME tuple per distinct string that collectRelVarNames puts into the set; elements
	 * are cast to String, and getValueBufferWithoutException turns each into a name value.
	 */
	static Set involvedTypeTuples(final BaseExpression expression) {
		final Set tupleSet = new HashSet();
		final Map tupleMapBuf = new HashMap();
		
		final Set involvedTypes = new HashSet();
		expression.collectRelVarNames(involvedTypes);

		for(Iterator i = involvedTypes.iterator(); i.hasNext();) {	
			tupleMapBuf.put(NAMES$ATTRIBUTENAMES.TYPENAME_I, DbmsNameImplementation.getValueBufferWithoutException((String)i.next()));
										
			tupleSet.add(new TupleBuffer(tupleMapBuf, 0));						
		}
		
		return tupleSet;
	}
	
	/**
	 * For a relation-valued expression, one tuple per attribute of its result heading, pairing the
	 * attribute name with its type name; attributes A and B of types T1 and T2 give (A, T1) and
	 * (B, T2). The cast to NonScalarTypeDeclaration relies on the RELATION test.
	 */
	static Set nonScalarHeadingTuples(final BaseExpression expression) {
		final NamedTypedDescriptor descriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.TYPENAME_I, null);
			
		final Set tupleSet = new HashSet();
		
		if(expression.getReturnTypeImplementation().getTypeName().equals("RELATION")){
			final Heading nonScalarHeading = ((NonScalarTypeDeclaration)expression.getReturnTypeDeclaration()).getHeading();

			final Map tupleMapBuf = new HashMap();
		
			for(Iterator i = nonScalarHeading.getEntriesWithIdentifier().iterator(); i.hasNext();) {	
				final Map.Entry tEntry = (Map.Entry)i.next();
				tupleMapBuf.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, ((NameIdentifier)tEntry.getKey()).getValueBuffer());
				// The type name is written as text and read back through the TYPENAME descriptor's
				// external-representation parser, so the stored value has that attribute's own
				// type.
				tupleMapBuf.put(NAMES$ATTRIBUTENAMES.TYPENAME_I, descriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(((TypeDeclaration)tEntry.getValue()).getTypeNameIdentifier().getString(), descriptor.getHeading()));
											
				tupleSet.add(new TupleBuffer(tupleMapBuf, 0));						
			}
		}
		
		return tupleSet;
	}
	
	/**
	 * Takes the map evaluate passed to fromText, from parameter name strings to the BaseExpression
	 * tied to each; every entry gives PARAMETERNAME plus the TYPENAME of that expression's return
	 * type, and an empty map gives an empty relation.
	 */
	static Set referencedParameterTuples(final HashMap referencedParameters) {
		final NamedTypedDescriptor descriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.TYPENAME_I, null);

		final Set tupleSet = new HashSet();
		
		final Map tupleMapBuf = new HashMap();

		for(Iterator i = referencedParameters.entrySet().iterator(); i.hasNext();) {
			final Map.Entry tEntry = (Map.Entry)i.next();
			tupleMapBuf.put(parameterNameIdentifier, parameterAttribute.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(((String)tEntry.getKey()), parameterAttribute.getHeading()));
			final BaseExpression tExpression = (BaseExpression)tEntry.getValue();
			tupleMapBuf.put(NAMES$ATTRIBUTENAMES.TYPENAME_I, descriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(tExpression.getReturnTypeImplementation().getTypeName(), descriptor.getHeading()));
			
			tupleSet.add(new TupleBuffer(tupleMapBuf, 0));						
		}
		
		return tupleSet;
	}
	
	/**
	 * Names gathered by collectNames are already ValueBuffers and go into RELVARNAME unchanged;
	 * the HashSet drops duplicates.
	 */
	static Set referencedRelvarTuples(final BaseExpression expression) {
		final Set tupleSet = new HashSet();
		final Map tupleMapBuf = new HashMap();
		
		final Set referencedRelvars = new HashSet();
		expression.collectNames(referencedRelvars);

		for(Iterator i = referencedRelvars.iterator(); i.hasNext();) {	
			tupleMapBuf.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, (ValueBuffer)i.next());
										
			tupleSet.add(new TupleBuffer(tupleMapBuf, 0));						
		}
		
		return tupleSet;
	}
	  
	/**
	 * The only instance; the private constructor below prevents others.
	 */
	public static final __EXPRESSIONINFO_STRING getInstance() { return instance; }
	
	private __EXPRESSIONINFO_STRING() {
	}

	/**
	 * Builds the single result tuple. When ctx is null, a SessionImpl is made for this call and
	 * torn down in the finally block, even if parsing throws; a context passed in by the caller is
	 * left open. Only the first argument is read, and an empty list throws NoSuchElementException
	 * from getFirst.
	 */
	private Set evaluate(final LinkedList arguments, final Transaction ctx) {
		final Transaction ctxBuf = (ctx == null) ? new SessionImpl(this.getClass().getName(),
                SnapShotIsolationMode.OFF) : ctx;

		final Set tupleSet = new HashSet();
		
		try {
			final HashMap paramExprMap = new HashMap();
			// The argument value is stored as SP_EXPRESSION unchanged, while only its trimmed Java
			// string is parsed, so surrounding blanks stay in the result.
			final ValueBuffer expressionString = (ValueBuffer)arguments.getFirst();
			// Parsing fills paramExprMap with the parameters the text references;
			// referencedParameterTuples reads that map later, so this call must come first.
			final BaseExpression expression = BaseExpression.fromText(DbmsStringImplementation.getJavaString(expressionString).trim(), null, new ContextChain(null, RelvarNameRegistry.forContext(ctxBuf)), paramExprMap, false, ctxBuf, true);

			final NamedTypedDescriptor descriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.TYPENAME_I, null);
			final Map tupleMapBuf = new HashMap();
			tupleMapBuf.put(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I, expressionString);
			// The return type name goes through the TYPENAME descriptor's parser so the value
			// matches resultHeading's TYPENAME type.
			tupleMapBuf.put(NAMES$ATTRIBUTENAMES.TYPENAME_I, descriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(expression.getReturnTypeImplementation().getTypeName(), descriptor.getHeading()));
			// Each builder's set becomes a relation value; dbcCheckTuples and inferredKeyTuples
			// also take ctxBuf, so they see the same transaction as the parse.
			tupleMapBuf.put(NAMES$VARIOUSNAMES._REFERENCEDPARAMETERS, new be.LORVAFEN.typeimplementations.RelationBuffer(referencedParameterTuples(paramExprMap)));
			tupleMapBuf.put(NAMES$VARIOUSNAMES._REFERENCEDRELVARS, new be.LORVAFEN.typeimplementations.RelationBuffer(referencedRelvarTuples(expression)));
			tupleMapBuf.put(NAMES$VARIOUSNAMES._INSERTSDELETESINVOCATIONS, new be.LORVAFEN.typeimplementations.RelationBuffer(insertsDeletesTuples(expression)));
			tupleMapBuf.put(NAMES$VARIOUSNAMES._DBCCHECKS, new be.LORVAFEN.typeimplementations.RelationBuffer(dbcCheckTuples(ctxBuf, expression)));
			tupleMapBuf.put(NAMES$VARIOUSNAMES._NONSCALARHEADING, new be.LORVAFEN.typeimplementations.RelationBuffer(nonScalarHeadingTuples(expression)));
			tupleMapBuf.put(NAMES$VARIOUSNAMES._INVOLVEDTYPES, new be.LORVAFEN.typeimplementations.RelationBuffer(involvedTypeTuples(expression)));
			tupleMapBuf.put(NAMES$VARIOUSNAMES._INFERREDKEYS, new be.LORVAFEN.typeimplementations.RelationBuffer(inferredKeyTuples(expression, ctxBuf)));
			
			tupleSet.add(new TupleBuffer(tupleMapBuf, 0));			
		} finally {
			// ctx rather than ctxBuf is tested because ctxBuf is never null here; the owned
			// session is committed before ServerEngine.transactionEnded is called.
			if(ctx == null) {
				ctxBuf.commit((JProgressBar)null);
				ServerEngine.transactionEnded();
			}
		}
		
		return tupleSet;
	}
	
	@Override
	public ValueBuffer executeOperator(final LinkedList arguments) {
		// Passing null makes evaluate open and finish its own session; the one-tuple set it
		// returns becomes the relation result.
		return new be.LORVAFEN.typeimplementations.RelationBuffer(evaluate(arguments, null));
	}

	@Override
	public ValueBuffer executeWithContext(final LinkedList arguments, final Transaction ctx) {
		// Runs in the caller's transaction, which evaluate leaves open.
		return new be.LORVAFEN.typeimplementations.RelationBuffer(evaluate(arguments, ctx));
	}	
	
	@Override
	public String[] getArgumentTypeNames() {		
		// One STRING argument, read by evaluate as the first element of the argument list.
		return argumentTypeNames;
	}

	@Override
	public LinkedList getComponents() {
		// The single empty key from resultKeys.
		return resultKeys;
	}

	@Override
	public String getImplementationName() {
		// Fills the message's placeholders with four attribute names of the result; the text
		// itself comes from Messages.
		return MyMessageFormat.format(Messages.getString("EXPRESSIONINFO_STRING.Predicate"), new String[] {"SP_EXPRESSION", "TYPENAME", NAMES$VARIOUSNAMES._REFERENCEDPARAMETERS.getString(), NAMES$VARIOUSNAMES._REFERENCEDRELVARS.getString()}); //$NON-NLS-1$ //$NON-NLS-2$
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
		// The parse resolves names through the transaction's relvar registry, so the same string
		// can yield different tuples.
		return false;
	}

	@Override
	public void readExternal(final ObjectInput in) {
		// Externalization is not supported; this call always throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeExternal(final ObjectOutput out) {
		// Always throws, like readExternal.
		throw new UnsupportedOperationException();
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		// The shared declaration built once from resultHeading.
		return returnTypeDeclaration;
	}

}
