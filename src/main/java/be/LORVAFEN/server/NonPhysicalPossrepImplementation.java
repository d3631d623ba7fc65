/*
 * Implements a possible representation that stores nothing itself and maps every value to and from
 * an underlying physical possrep through expressions read from a catalog tuple. Each component is
 * an expression over the physical components. Reading a component decodes the stored bytes into
 * physical component values, loads them into the evaluation context under componentHeading, and
 * evaluates the expression. Building a value runs the other way: the given components are loaded
 * under selectorHeading, each value selector computes one physical component, and the physical
 * possrep assembles the result. Each method fetches and fills the context itself, just before the
 * evaluations that read it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ByteBufferToValueBufferMapTransformer;
import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.MyPossrepImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PossRepImplementation_V0105;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.UDTPhysicalPossrepImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MapEntryKeyTransformer;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class NonPhysicalPossrepImplementation implements PossRepImplementation_V0105 {

	/**
	 * Catalog of the physical possrep's components. Component expressions are parsed against it,
	 * and the decoded physical values are loaded under it before those expressions run.
	 */
	private TypeDeclarationCatalog componentHeading;

	/**
	 * Catalog of this possrep's own components, each typed by the return type of its component
	 * expression; the value selectors are parsed against it.
	 */
	private TypeDeclarationCatalog selectorHeading;

	/**
	 * Maps each component name, as a NameIdentifier, to the expression that computes it from the
	 * physical components; its keys are the only component names this possrep accepts.
	 */
	private Map componentExpressions = new HashMap();

	/**
	 * Maps each physical component name, as a plain String, to the selector expression that
	 * computes it from this possrep's components.
	 */
	private Map valueSelectors = new HashMap();

	private UDTPhysicalPossrepImplementation physicalPossrep;

	private String typeName;

	private String name;

	/**
	 * Created lazily; read it only through getByteBufferTransformer.
	 */
	private ByteBufferToValueBufferMapTransformer byteBufferTransformer;

	/**
	 * Identifier-keyed return type declarations of the component expressions, fixed at
	 * construction.
	 */
	private final MyReadOnlyMap componentTypeDeclarationsMap;

	/**
	 * Creates the transformer on first use from the physical possrep's component declarations and
	 * returns that same instance afterwards. It turns a value's byte buffer into the map of
	 * physical component values that is passed to putValues.
	 */
	private ByteBufferToValueBufferMapTransformer getByteBufferTransformer() {
		if (byteBufferTransformer == null) {
			byteBufferTransformer = new ByteBufferToValueBufferMapTransformer(physicalPossrep
					.getComponentIdentifierTypeDeclarationsMap());
			return byteBufferTransformer;
		}
		return byteBufferTransformer;
	}

	/**
	 * Reads the type and possrep names, then two relations from the tuple. COMPONENTS gives each
	 * component's name and expression text, and PPRVALUESELECTORS gives each physical component's
	 * name and selector text. Components must be processed first, because selectorHeading is built
	 * from their return types and the selectors are parsed against it.
	 */
	NonPhysicalPossrepImplementation(UDTPhysicalPossrepImplementation physicalPossrep, TupleBuffer possrepTuplebuffer,
			Transaction evaluationContext, boolean idTypesAllowed, boolean requireCompilations) {
		this.typeName = DbmsNameImplementation.getJavaString(possrepTuplebuffer.valueBuffer(NAMES$ATTRIBUTENAMES.TYPENAME_I));
		this.name = DbmsNameImplementation.getJavaString(possrepTuplebuffer.valueBuffer(NAMES$ATTRIBUTENAMES.POSSREPNAME_I));
		this.physicalPossrep = physicalPossrep;
		this.componentHeading = new TypeDeclarationCatalog(physicalPossrep.getComponentIdentifierTypeDeclarationsMap());
		Map componentTypes = new HashMap();
		MyReadOnlyCollection componentTuples = ((RelationBuffer) possrepTuplebuffer.valueBuffer(NameIdentifier.get("COMPONENTS")))
				.getTupleBufferCollection();
		Map selectorComponents = new HashMap();
		Iterator tupleIterator = componentTuples.iterator();
		while (tupleIterator.hasNext()) {
			TupleBuffer valueAndSelectorTuple = (TupleBuffer) tupleIterator.next();
			NameIdentifier componentName = NameIdentifier.get(valueAndSelectorTuple.valueBuffer(NAMES$ATTRIBUTENAMES.COMPONENTNAME_I));
			BaseExpression expression = BaseExpression.fromText(
					DbmsStringImplementation.getJavaString(valueAndSelectorTuple.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I)), null,
					new ContextChain(null, componentHeading), null, idTypesAllowed, evaluationContext, requireCompilations);
			componentExpressions.put(componentName, expression);
			// Two type views are kept for each component: the expression's full return declaration
			// for the public component map, and a declaration rebuilt from the return type's name
			// for the selector catalog.
			String typename = expression.getReturnTypeImplementation().getTypeName();
			componentTypes.put(componentName, expression.getReturnTypeDeclaration());
			TypeDeclaration typeDeclaration = TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(typename));
			selectorComponents.put(componentName, typeDeclaration);
		}
		this.componentTypeDeclarationsMap = new MyReadOnlyMap(componentTypes);
		this.selectorHeading = new TypeDeclarationCatalog(selectorComponents);
		ContextChain selectorContext = new ContextChain(null, selectorHeading);
		tupleIterator = ((RelationBuffer) possrepTuplebuffer.valueBuffer(NameIdentifier.get("PPRVALUESELECTORS"))).getTupleBufferSet()
				.iterator();
		while (tupleIterator.hasNext()) {
			TupleBuffer valueAndSelectorTuple = (TupleBuffer) tupleIterator.next();
			// Keys here are String physical component names, which is the form
			// physicalPossrep.valueFromComponentValues receives.
			String componentName = DbmsNameImplementation.getJavaString(valueAndSelectorTuple
					.valueBuffer(NAMES$ATTRIBUTENAMES.COMPONENTNAME_I));
			valueSelectors.put(componentName, BaseExpression.fromText(
					DbmsStringImplementation.getJavaString(valueAndSelectorTuple.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I)), null,
					selectorContext, null, idTypesAllowed, evaluationContext, requireCompilations));
		}
	}

	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return this.componentTypeDeclarationsMap;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap() {
		// Derived on each call from the identifier-keyed map, by way of the type-declarations map.
		return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(this.getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation
				.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(this.getComponentIdentifierTypeDeclarationsMap());
	}

	@Override
	public ValueBuffer getComponentValue(String component_name, ScalarValueBuffer internalValue) {
		return this.getComponentValue(component_name, internalValue, null);
	}

	@Override
	public ValueBuffer getComponentValue(String component_name, ValueBuffer internalValue) {
		return this.getComponentValue(component_name, internalValue, null);
	}

	/**
	 * Looks up the named expression, loads the decoded physical components into the evaluation
	 * context, and then evaluates only that one expression.
	 */
	@Override
	public ValueBuffer getComponentValue(String component_name, ValueBuffer internalValue, Heading errorHeading) {
		BaseExpression componentExpression = (BaseExpression) this.componentExpressions.get(NameIdentifier.get(component_name));
		Transaction evaluationContext = ServerEngine.getEvaluationContext();
		// This load must come before evaluate, because the expression reads the physical
		// components from the context.
		evaluationContext.putValues(this.componentHeading, getByteBufferTransformer().transform(internalValue.getByteBuffer()));
		return componentExpression.evaluate(evaluationContext, null);
	}

	/**
	 * Evaluates every component expression against a single load of the physical values and
	 * returns the results keyed by String name. getIdentifierComponentValues does the same with
	 * NameIdentifier keys.
	 */
	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer physicalValueBuffer, Heading errorHeading) {
		Map values = new HashMap();
		Transaction evaluationContext = ServerEngine.getEvaluationContext();
		evaluationContext.putValues(this.componentHeading, getByteBufferTransformer().transform(physicalValueBuffer.getByteBuffer()));
		Iterator entryIterator = this.componentExpressions.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry componentExpressionEntry = (Map.Entry) entryIterator.next();
			String componentName = ((NameIdentifier) componentExpressionEntry.getKey()).getString();
			ValueBuffer componentValue = ((BaseExpression) componentExpressionEntry.getValue()).evaluate(evaluationContext, null);
			values.put(componentName, componentValue);
		}
		return new MyReadOnlyMap(values);
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer physicalValueBuffer, Heading errorHeading) {
		Map values = new HashMap();
		Transaction evaluationContext = ServerEngine.getEvaluationContext();
		evaluationContext.putValues(this.componentHeading, getByteBufferTransformer().transform(physicalValueBuffer.getByteBuffer()));
		Iterator entryIterator = this.componentExpressions.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry componentExpressionEntry = (Map.Entry) entryIterator.next();
			NameIdentifier componentName = (NameIdentifier) componentExpressionEntry.getKey();
			ValueBuffer componentValue = ((BaseExpression) componentExpressionEntry.getValue()).evaluate(evaluationContext, null);
			values.put(componentName, componentValue);
		}
		return new MyReadOnlyMap(values);
	}

	@Override
	public String getPossrepName() {
		return this.name;
	}

	/**
	 * Given this possrep's components keyed by String, computes the physical components and lets
	 * the physical possrep build the value from them.
	 */
	@Override
	public ValueBuffer valueFromComponentValues(Map components) throws InvalidValueException {
		HashMap physicalComponents = new HashMap();
		Transaction evaluationContext = ServerEngine.getEvaluationContext();
		// selectorHeading is keyed by NameIdentifier, so every String key is converted before
		// loading; for example, the key "X" becomes NameIdentifier X with the same value.
		evaluationContext.putValues(this.selectorHeading,
				MyHashMap.createMap(new CollectionTransformer(new MapEntryKeyTransformer(StringToNameIdentifierTransformer.getInstance()))
						.transformToSet(components.entrySet())));
		Iterator entryIterator = this.valueSelectors.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry valueSelectorEntry = (Map.Entry) entryIterator.next();
			String componentName = (String) valueSelectorEntry.getKey();
			ValueBuffer componentValue = ((BaseExpression) valueSelectorEntry.getValue()).evaluate(evaluationContext, null);
			physicalComponents.put(componentName, componentValue);
		}
		// The physical possrep receives physical component names, not this possrep's component
		// names.
		return this.physicalPossrep.valueFromComponentValues(physicalComponents);
	}

	/**
	 * Reads the text as a run of named components starting at position 0. Each parse returns the
	 * next position, so the loop ends once the text is used up. Empty text yields an empty map,
	 * and a repeated name overwrites the earlier value.
	 */
	@Override
	public ValueBuffer valueFromExternalRepresentation(String external_rep, Heading heading) throws InvalidValueException {
		HashMap map = new HashMap();
		int end = 0;
		while (end < external_rep.length()) {
			NameValueResult component = null;
			try {
				component = BracketParser.getNameValueFromEscaped(external_rep, end);
				end = component.getNextParsePos();
			} catch (NoClosingBracketException e) {
				throw new InvalidValueException(Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e);
			} catch (InvalidEscapedCharacterException e) {
				throw new InvalidValueException(Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e);
			} catch (MissingEscapedCharacterException e) {
				throw new InvalidValueException(Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e);
			}
			MyReadOnlyEntry nameValuePair = component.getNameValuePair();
			String componentName = (String) nameValuePair.getKey();
			final NameIdentifier componentNameIdentifier = NameIdentifier.get(componentName);
			// Only names that have a component expression are accepted; the error message lists
			// the valid names.
			if (!this.componentExpressions.containsKey(componentNameIdentifier)) {
				throw new InvalidValueException(MyMessageFormat.format(Messages.getString("UDTNonPhysicalPossrep.InvalidComponentName"),
						new String[] { componentName, this.componentExpressions.keySet().toString() }));
			}
			BaseExpression expression = (BaseExpression) this.componentExpressions.get(componentNameIdentifier);
			AbstractTypeImplementation_V0105 ti = expression.getReturnTypeImplementation();
			// Each component's text is parsed by the implementation of its expression's return
			// type, so the value is read as that type.
			ValueBuffer vb = ti.valueFromEscapedExternalRepresentation((String) nameValuePair.getValue(), null);
			map.put(componentName, vb);
		}
		// Goes through valueFromComponentValues because this map is keyed by String.
		return this.valueFromComponentValues(map);
	}

	/**
	 * Same as valueFromComponentValues, except the components already carry NameIdentifier keys,
	 * so they are loaded without conversion.
	 */
	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map components) throws InvalidValueException {
		HashMap physicalComponents = new HashMap();
		Transaction evaluationContext = ServerEngine.getEvaluationContext();
		evaluationContext.putValues(this.selectorHeading, components);
		Iterator entryIterator = this.valueSelectors.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry valueSelectorEntry = (Map.Entry) entryIterator.next();
			String componentName = (String) valueSelectorEntry.getKey();
			ValueBuffer componentValue = ((BaseExpression) valueSelectorEntry.getValue()).evaluate(evaluationContext, null);
			physicalComponents.put(componentName, componentValue);
		}
		return this.physicalPossrep.valueFromComponentValues(physicalComponents);
	}

	/**
	 * Writes each component as name(value) with the value in escaped form, for example X(1)Y(2).
	 * The order is the HashMap's iteration order, not the catalog order.
	 */
	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer tv, Heading heading) {
		StringBuilder buffer = new StringBuilder();
		Transaction evaluationContext = ServerEngine.getEvaluationContext();
		evaluationContext.putValues(this.componentHeading, getByteBufferTransformer().transform(tv.getByteBuffer()));
		Iterator entryIterator = this.componentExpressions.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry componentExpressionEntry = (Map.Entry) entryIterator.next();
			String componentName = ((NameIdentifier) componentExpressionEntry.getKey()).getString();
			ValueBuffer value = ((BaseExpression) componentExpressionEntry.getValue()).evaluate(evaluationContext, null);
			AbstractTypeImplementation_V0105 ti = ((BaseExpression) componentExpressionEntry.getValue()).getReturnTypeImplementation();
			String componentValue = ti.getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(value, null);
			buffer.append(componentName).append('(').append(componentValue).append(')');
		}
		return buffer.toString();
	}

	/**
	 * Wraps the escaped form in the type name, so X(1)Y(2) for type T becomes T(X(1)Y(2)).
	 */
	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer tv, Heading heading) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(this.typeName).append('(');
		buffer.append(this.valueToEscapedExternalRepresentation(tv, heading)).append(')');
		return buffer.toString();
	}

	/**
	 * Like valueToEscapedExternalRepresentation, except that each value uses the unescaped
	 * external form.
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer tv, Heading heading) {
		StringBuilder buffer = new StringBuilder();
		Transaction evaluationContext = ServerEngine.getEvaluationContext();
		evaluationContext.putValues(this.componentHeading, getByteBufferTransformer().transform(tv.getByteBuffer()));
		Iterator entryIterator = this.componentExpressions.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry componentExpressionEntry = (Map.Entry) entryIterator.next();
			String componentName = ((NameIdentifier) componentExpressionEntry.getKey()).getString();
			ValueBuffer value = ((BaseExpression) componentExpressionEntry.getValue()).evaluate(evaluationContext, null);
			AbstractTypeImplementation_V0105 ti = ((BaseExpression) componentExpressionEntry.getValue()).getReturnTypeImplementation();
			String componentValue = ti.getDefaultPossrepImplementation().valueToExternalRepresentation(value, null);
			buffer.append(componentName).append('(').append(componentValue).append(')');
		}
		return buffer.toString();
	}

	/**
	 * Wraps the unescaped output in the type name, the same way the escaped verbose form does.
	 */
	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer tv, Heading heading) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(this.typeName).append('(');
		buffer.append(this.valueToExternalRepresentation(tv, heading)).append(')');
		return buffer.toString();
	}

}
