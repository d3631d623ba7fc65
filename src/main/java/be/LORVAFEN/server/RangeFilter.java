/*
 * Membership test for a tuple whose range-typed attributes must each hold a single point, checked
 * against a range definition relation. The constructor looks up, for each range attribute's type,
 * the THE_FROM, THE_TO and EQ_I operator implementations and keeps them in a per-attribute map.
 * contains2 rejects a tuple whose from and to bounds differ for any attribute, binds the tuple's
 * binding columns as parameters, evaluates the definition and scans its tuples for a match. The
 * cost reported is the definition's count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.MyOperatorImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OPERATORNAMES;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyTreeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An image of another RelationExpression where the values of certain attributes are in a given
 * range. The range is defined using arbitrary RelationExpressions.
 */
final class RangeFilter implements SimpleMembershipCheck {

	/**
	 * Operator names looked up per attribute type; they are also the keys of the per-attribute
	 * operator maps.
	 */
	private static final NameIdentifier fromName = NameIdentifier.get("THE_FROM");

	private static final NameIdentifier toName = NameIdentifier.get("THE_TO");

	/**
	 * Keys are attribute names. Values are Maps where the keys are THE_FROM, THE_TO and EQ_I and
	 * the values are the corresponding OperatorImplementations
	 */
	private TreeMap operatorMap;

	/**
	 * The compiled range definition, evaluated anew on each contains2 call; its result must be a
	 * RelationBuffer.
	 */
	private CompiledExpression evaluator;

	/**
	 * Part of the parameter names built in contains2.
	 */
	private String parameterPrefix;

	/**
	 * Columns of the tested tuple whose values are bound as parameters of the range definition.
	 */
	private Set bindingNames;

	RangeFilter(CompiledExpression a_rangeDefinition, Heading a_heading, Set a_bindingNames,
		Set a_rangeAttributes, String a_parameterPrefix) {
		super();

		evaluator = a_rangeDefinition;
		bindingNames = a_bindingNames;
		parameterPrefix = a_parameterPrefix;
		operatorMap = new TreeMap();

		for (Iterator i = a_rangeAttributes.iterator(); i.hasNext();) {
			NameIdentifier a_attributeName = (NameIdentifier)i.next();
			NameIdentifier typeName =
				a_heading.getTypeDeclarationWithoutException(
					a_attributeName).getTypeNameIdentifier();
			OperatorImplementation_V0104 fromImpl =
				OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
					fromName, typeName);

			OperatorImplementation_V0104 toImpl =
				OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
					toName, typeName);

			// Equality is looked up on THE_FROM's return type for both operands, since it compares
			// a begin bound with an end bound.
			OperatorImplementation_V0104 compareImpl =
				OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
					OPERATORNAMES.EQ_I,
					MyOperatorImplementation.getReturnTypeName(fromImpl),
					MyOperatorImplementation.getReturnTypeName(fromImpl));

			TreeMap rangeBoundMap =
				MyTreeMap.createMap(
					new MyReadOnlyEntry(fromName, fromImpl),
					new MyReadOnlyEntry(toName, toImpl),
					new MyReadOnlyEntry(OPERATORNAMES.EQ_I, compareImpl));
			operatorMap.put(a_attributeName, rangeBoundMap);
		}
	}

	@Override
	public boolean contains2(
		TupleBuffer a_tuple, Transaction a_context,
		Map previousBindings) {
		// First, check that the from and to bounds of each range value are equal.

		// For each attribute
		TreeMap valueMap = new TreeMap();
		// Attributes are visited in TreeMap key order, and the scan stops at the first attribute
		// whose bounds differ.
		for (Iterator i = operatorMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry anAttributeEntry = (Map.Entry)i.next();
			ValueBuffer theValue =
				a_tuple.valueBuffer(
					(NameIdentifier)anAttributeEntry.getKey());
			LinkedList args = MyLinkedList.createList(new ValueBuffer[] {
				theValue });
			// Example: a value whose THE_FROM gives 5 and THE_TO gives 5 passes; one giving 3 and
			// 7 makes contains2 return false.
			ValueBuffer rangeBegin =
				((OperatorImplementation_V0104)((Map)anAttributeEntry.getValue()).get(
					fromName)).executeOperator(
					args);
			ValueBuffer rangeEnd =
				((OperatorImplementation_V0104)((Map)anAttributeEntry.getValue()).get(
					toName)).executeOperator(
					args);
			// The same args list is cleared and reused for the equality test on begin and end.
			args.clear();
			args.addLast(rangeBegin);
			args.addLast(rangeEnd);
			if (!DbmsBooleanImplementation.getJavaBoolean(
				((OperatorImplementation_V0104)((Map)anAttributeEntry.getValue()).get(
					OPERATORNAMES.EQ_I)).executeOperator(
					args))) {
				return false;
			}
			// The begin bound is kept as the attribute's single point for the scan below.
			valueMap.put((NameIdentifier)anAttributeEntry.getKey(), rangeBegin);
		}

		// Now, check if contained in definition
		Map bindings =
			(previousBindings == null
				? new HashMap()
				: new HashMap(previousBindings));
		for (Iterator i = bindingNames.iterator(); i.hasNext();) {
			NameIdentifier columnName = (NameIdentifier)i.next();
			// Example: prefix P1 and column X give the parameter key __CP1X.
			bindings.put(
				"__C"
					+ parameterPrefix
					+ columnName.getString(),
				a_tuple.valueBuffer(columnName));
		}
		// The definition is evaluated once per call, so each call costs a full evaluation.
		RelationBuffer rangeDefinition =
			(RelationBuffer)evaluator.evaluate(a_context, bindings);
		// The first definition tuple that matches ends the scan with true.
		for (Iterator i = rangeDefinition.getTupleBufferCollection().iterator(); i.hasNext();) {
			TupleBuffer aTuple = (TupleBuffer)i.next();
			boolean filterMatch = true;
			LinkedList args = new LinkedList();
			// The inner loop stops as soon as filterMatch turns false.
			for (Iterator entryIterator = operatorMap.entrySet().iterator(); filterMatch && entryIterator.hasNext();) {
				Map.Entry anEntry = (Map.Entry)entryIterator.next();
				args.clear();
				args.addLast(aTuple.valueBuffer((NameIdentifier)anEntry.getKey()));
				args.addLast((ValueBuffer)valueMap.get(anEntry.getKey()));
				filterMatch &= (DbmsBooleanImplementation.getJavaBoolean(((OperatorImplementation_V0104)((Map)anEntry.getValue()).get(
					OPERATORNAMES.CONTAINSPOINT_I)).executeOperator(
					args)));
			}
			if (filterMatch) {
				return true;
			}
		}
		// An empty definition, or one with no matching tuple, gives false.
		return false;
	}

	@Override
	public long getCost(Transaction a_context) {
		// The cost is the definition's count, not the number of range attributes.
		return evaluator.count(a_context);
	}

}
