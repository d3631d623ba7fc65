/*
 * Presents values of an ordinal interval type through a FROM/TO possible representation whose TO
 * is inclusive. It converts to and from the interval type's stored BEGIN/END bounds, where END
 * lies one step past the last included value. Reading a value decodes the interval's flag short
 * and bounds through the interval implementation, substitutes the base type's first or last value
 * for an infinite side, and applies the prior operator to END. Building a value applies the
 * ordering check, then the next operator to TO, and hands the bounds to the interval
 * implementation. The constructor caches the base type's next, prior and ordering operators and
 * its first and last values, which the methods then share.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.LinkedList;
import java.util.Map;

public final class FromToPossrepImplementation implements PossRepImplementation_V0105
{
	private AbstractTypeImplementation_V0105 baseTypeImplementation; 
	/**
	 * Maps the FROM_I and TO_I identifiers to the base type's declaration; the name map and type
	 * declaration map are derived from it again on each call.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations;
	/**
	 * The base type's first value, computed once in the constructor; it is reported as FROM when
	 * the interval has no lower bound.
	 */
	private ValueBuffer lowerInfiniteValue;
	private IntervalTypeImplementation intervalTypeImplementation;
	/**
	 * The base type's last value; it is reported as TO when the interval has no upper bound, and a
	 * TO equal to it makes the builders produce a positive-infinite interval.
	 */
	private ValueBuffer upperInfiniteValue;
	/**
	 * Cached from the base type: next turns an inclusive TO into the stored END, prior turns END
	 * back into TO, and the ordering operator rejects misordered FROM/TO pairs.
	 */
	private OperatorImplementation_V0104 nextOperator, priorOperator, orderingOperator;

	FromToPossrepImplementation(IntervalTypeImplementation intervalTypeImplementation) throws TypeIsNotOrdinalException
	{
		this.intervalTypeImplementation = intervalTypeImplementation;
		this.baseTypeImplementation = intervalTypeImplementation.getBaseTypeImplementation();

		final OrdinalOperatorImplementations operatorImplementations = baseTypeImplementation
				.getOrdinalOperatorImplementations();
		this.nextOperator = operatorImplementations.getNextOperatorOperatorImplementation();
		this.priorOperator = operatorImplementations.getPriorOperatorOperatorImplementation();
		// First and last take no arguments, so each is evaluated once here with an empty argument
		// list and the results are reused by every call.
		this.lowerInfiniteValue = operatorImplementations.getFirstOperatorOperatorImplementation()
				.executeOperator(new LinkedList());
		this.upperInfiniteValue = operatorImplementations.getLastOperatorOperatorImplementation()
				.executeOperator(new LinkedList());
		try
		{
			// An ordinal base type without an ordering operator is treated as unrecoverable: the
			// checked exception is wrapped in a RuntimeException, so construction fails.
			this.orderingOperator = baseTypeImplementation.getOrderingOperatorImplementation();
		}
		catch (TypeIsNotOrderedException e)
		{
			throw new RuntimeException(e);
		}
		final NameIdentifier baseTypeNameIdentifier = baseTypeImplementation.getTypeNameIdentifier();
		new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.FROM,
				baseTypeNameIdentifier.getString()), new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.TO, baseTypeNameIdentifier.getString())));
		// Both components are declared with the base type, so FROM and TO values are plain
		// base-type values rather than intervals.
		this.componentIdentifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(
				POSSREPCOMPONENTNAMES.FROM_I, TypeDeclaration.getTypeDeclaration(
						null, baseTypeNameIdentifier)), new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.TO_I,
				TypeDeclaration.getTypeDeclaration(null, baseTypeNameIdentifier))));
	}

	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap()
	{
		return componentIdentifierTypeDeclarations;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap()
	{
		return MyPossrepImplementation
				.convertFromTypeDeclarationsMapToComponentNameMap(getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap()
	{
		return MyPossrepImplementation
				.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(getComponentIdentifierTypeDeclarationsMap());
	}

	/**
	 * Both shorter overloads delegate with a null heading, which the three-argument form never
	 * reads.
	 */
	@Override
	public ValueBuffer getComponentValue(final String componentName, final ScalarValueBuffer scalarBuffer)
	{
		return getComponentValue(componentName, scalarBuffer, null);
	}

	@Override
	public ValueBuffer getComponentValue(String componentName, ValueBuffer nonScalarBuffer)
	{
		return getComponentValue(componentName, nonScalarBuffer, null);
	}

	/**
	 * Derives one component from the stored interval. FROM is BEGIN, or the base type's first
	 * value when the lower side is infinite. TO is prior(END), or the last value when the upper
	 * side is infinite. For example, with stored BEGIN 3 and END 6 over a type whose next adds
	 * one, FROM is 3 and TO is prior(6) = 5. Names are matched ignoring case, and any other name
	 * raises IllegalArgumentException.
	 */
	@Override
	public ValueBuffer getComponentValue(final String componentName, final ValueBuffer buffer, final Heading heading)
	{
		// Reads the leading flag short, whose bits the IntervalTypeImplementation helpers test
		// below for full boundedness and infinite sides.
		final short isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite = buffer.getByteBuffer().getShort();
		ValueBuffer beginComponent = null, endComponent = null;
		// An infinite side has no stored bound, so its exception is swallowed and that component
		// stays null; the flag checks below decide whether the bound is needed at all.
		try
		{
			beginComponent = intervalTypeImplementation.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, buffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		try
		{
			endComponent = intervalTypeImplementation.getComponentValue(POSSREPCOMPONENTNAMES.END, buffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException intervalBoundlessException)
		{
		}

		// A fully bounded interval whose BEGIN equals END contains no values and has no FROM/TO
		// form, since TO would be prior(BEGIN) and fall before FROM. It is rejected before either
		// component name is looked at.
		if (IntervalTypeImplementation.isFullyBounded(isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite)
				&& beginComponent.equals(endComponent))
		{
			// empty interval
			throw new IllegalArgumentException(Messages.getString("FromToPossrepImplementation.EmptyInterval"));
		}

		if (componentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.FROM))
		{
			if (IntervalTypeImplementation
					.isLowerInfinite(isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite))
			{
				return lowerInfiniteValue;
			}
			return beginComponent;

		}
		if (componentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.TO))
		{
			if (IntervalTypeImplementation
					.isUpperInfinite(isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite))
			{
				return upperInfiniteValue;
			}
			// The stored END is one step past the last included value, so the inclusive TO is
			// found by stepping back once with prior.
			final LinkedList operatorArguments = new LinkedList();
			operatorArguments.addLast(endComponent);
			return priorOperator.executeOperator(operatorArguments);
		}
		throw new IllegalArgumentException(componentName);
	}

	/**
	 * Each getComponentValue call decodes the buffer separately, so the flag and bounds are read
	 * twice; the result is keyed by the FROM and TO names.
	 */
	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer nonScalarBuffer, Heading heading)
	{
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.FROM, getComponentValue(POSSREPCOMPONENTNAMES.FROM,
				nonScalarBuffer, heading)), new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.TO, getComponentValue(POSSREPCOMPONENTNAMES.TO, nonScalarBuffer,
				heading))));
	}

	/**
	 * The same as getComponentValues, but keyed by the FROM_I and TO_I identifiers that the
	 * identifier type declaration map uses.
	 */
	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer nonScalarBuffer, Heading heading)
	{
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.FROM_I,
				getComponentValue(POSSREPCOMPONENTNAMES.FROM, nonScalarBuffer, heading)), new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.TO_I,
				getComponentValue(POSSREPCOMPONENTNAMES.TO, nonScalarBuffer, heading))));

	}

	@Override
	public String getPossrepName()
	{
		return POSSREPNAMES.FROMTO;
	}

	/**
	 * Builds an interval from a map that must hold exactly the keys FROM and TO. A TO equal to the
	 * base type's last value yields a positive-infinite interval starting at FROM. Otherwise the
	 * ordering operator is applied to (FROM, TO), a true result rejects the pair, and the stored
	 * END becomes next(TO). For example, FROM 3 and TO 5 over a type whose next adds one give
	 * BEGIN 3 and END 6.
	 */
	@Override
	public ValueBuffer valueFromComponentValues(final Map componentValues)
	{
		// The size check comes first, so in a two-entry map where one key is not FROM or TO, the
		// null lookups below report which component is missing.
		if (componentValues.size() != 2)
		{
			throw new IllegalArgumentException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.ComponentCount"), new String[] { componentValues.keySet()
					.toString() }));
		}
		final ValueBuffer from = (ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.FROM);
		if (from == null)
		{
			throw new IllegalArgumentException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.NoFromComponent"), new String[] { componentValues
					.keySet().toString() }));
		}
		final ValueBuffer to = (ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.TO);
		if (to == null)
		{
			throw new IllegalArgumentException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.NoToComponent"), new String[] { componentValues.keySet()
					.toString() }));
		}

		// This check runs before the ordering step, so next is never applied to the last value.
		if (to.equals(upperInfiniteValue))
		{
			// FROM is a scalar buffer
			return intervalTypeImplementation.getPositiveInfiniteIntervalValue(from);
		}

		final LinkedList operatorArguments = new LinkedList();
		operatorArguments.addLast(from);
		operatorArguments.addLast(to);
		if (DbmsBooleanImplementation.getJavaBoolean(orderingOperator.executeOperator(operatorArguments)))
		{
			throw new IllegalArgumentException(MyMessageFormat.format(Messages
					.getString("IntervalType.BeginEndOrder"), new String[] { componentValues.toString() }));
		}
		// Dropping FROM leaves TO as the only argument, so the same list is reused for the next
		// call.
		operatorArguments.removeFirst();
		return intervalTypeImplementation
				.getFullyBoundedIntervalValue(from, nextOperator.executeOperator(operatorArguments));
	}

	/**
	 * Parses the text into named component strings and wraps each parser exception in an
	 * InvalidValueException carrying its message. Each string is then converted with the base
	 * type's escaped parser, and the same infinite-TO, ordering and END = next(TO) steps as in
	 * valueFromComponentValues follow. Error messages quote the whole input text.
	 */
	@Override
	public ValueBuffer valueFromExternalRepresentation(final String text, final Heading heading)
			throws InvalidValueException
	{
		Map componentValues;
		try
		{
			componentValues = BracketParser.createMapFromEscapedString(text, false);
		}
		catch (NoClosingBracketException e)
		{
			throw new InvalidValueException(e.getMessage());
		}
		catch (InvalidEscapedCharacterException e)
		{
			throw new InvalidValueException(e.getMessage());
		}
		catch (MissingEscapedCharacterException e)
		{
			throw new InvalidValueException(e.getMessage());
		}
		catch (NoValueCorrespondingToNameException e)
		{
			throw new InvalidValueException(e.getMessage());
		}
		catch (DuplicateNameException e)
		{
			throw new InvalidValueException(e.getMessage());
		}

		if (componentValues.size() != 2)
		{
			throw new InvalidValueException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.ComponentCount"), new String[] { text }));
		}
		final String fromText = ((String) componentValues.get(POSSREPCOMPONENTNAMES.FROM));
		if (fromText == null)
		{
			throw new InvalidValueException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.NoFromComponent"), new String[] { text }));
		}
		// FROM is converted before TO is looked up, so an invalid FROM text is reported ahead of a
		// missing TO.
		final ValueBuffer from = AbstractTypeImplementation_V0105.valueFromEscapedExternalRepresentation(
				baseTypeImplementation, fromText, null);
		final String toText = ((String) componentValues.get(POSSREPCOMPONENTNAMES.TO));
		if (toText == null)
		{
			throw new InvalidValueException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.NoToComponent"), new String[] { text }));
		}
		final ValueBuffer to = AbstractTypeImplementation_V0105.valueFromEscapedExternalRepresentation(
				baseTypeImplementation, toText, null);

		// As in valueFromComponentValues, a TO equal to the last value gives a positive-infinite
		// interval and skips the ordering check.
		if (to.equals(upperInfiniteValue))
		{
			// FROM is a scalar buffer
			return intervalTypeImplementation.getPositiveInfiniteIntervalValue(from);
		}

		final LinkedList operatorArguments = new LinkedList();
		operatorArguments.addLast(from);
		operatorArguments.addLast(to);
		if (DbmsBooleanImplementation.getJavaBoolean(orderingOperator.executeOperator(operatorArguments)))
		{
			throw new InvalidValueException(MyMessageFormat.format(Messages
					.getString("IntervalType.BeginEndOrder"), new String[] { text }));
		}
		// This leaves TO as the sole argument for next, which yields the stored END.
		operatorArguments.removeFirst();
		return intervalTypeImplementation
				.getFullyBoundedIntervalValue(from, nextOperator.executeOperator(operatorArguments));
	}

	/**
	 * Identical to valueFromComponentValues, except that the components are looked up under the
	 * FROM_I and TO_I identifiers used by getComponentIdentifierTypeDeclarationsMap.
	 */
	@Override
	public ValueBuffer valueFromIdentifierComponentValues(final Map componentValues)
	{
		if (componentValues.size() != 2)
		{
			throw new IllegalArgumentException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.ComponentCount"), new String[] { componentValues.keySet()
					.toString() }));
		}
		final ValueBuffer from = (ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.FROM_I);
		if (from == null)
		{
			throw new IllegalArgumentException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.NoFromComponent"), new String[] { componentValues
					.keySet().toString() }));
		}
		final ValueBuffer to = (ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.TO_I);
		if (to == null)
		{
			throw new IllegalArgumentException(MyMessageFormat.format(Messages
					.getString("FromToPossrepImplementation.NoToComponent"), new String[] { componentValues.keySet()
					.toString() }));
		}

		if (to.equals(upperInfiniteValue))
		{
			// FROM is a scalar buffer
			return intervalTypeImplementation.getPositiveInfiniteIntervalValue(from);
		}

		final LinkedList operatorArguments = new LinkedList();
		operatorArguments.addLast(from);
		operatorArguments.addLast(to);
		if (DbmsBooleanImplementation.getJavaBoolean(orderingOperator.executeOperator(operatorArguments)))
		{
			throw new IllegalArgumentException(MyMessageFormat.format(Messages
					.getString("IntervalType.BeginEndOrder"), new String[] { componentValues.toString() }));
		}
		operatorArguments.removeFirst();
		return intervalTypeImplementation
				.getFullyBoundedIntervalValue(from, nextOperator.executeOperator(operatorArguments));
	}

	/**
	 * Writes FROM(<from>)TO(<to>), with each side in the base type's default possrep escaped form.
	 * The sides are derived as in getComponentValue: an infinite side becomes the first or last
	 * value, and TO is prior(END). No empty-interval check is made here, so for BEGIN equal to END
	 * the TO written is prior(BEGIN).
	 */
	@Override
	public String valueToEscapedExternalRepresentation(final ValueBuffer nonScalarBuffer, final Heading heading)
	{
		final short isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite = nonScalarBuffer.getByteBuffer()
				.getShort();
		ValueBuffer beginComponent = null, endComponent = null;
		// A null left here for an infinite side is never used, because the flag checks below
		// substitute the first or last value.
		try
		{
			beginComponent = intervalTypeImplementation.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, nonScalarBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		try
		{
			endComponent = intervalTypeImplementation.getComponentValue(POSSREPCOMPONENTNAMES.END, nonScalarBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException intervalBoundlessException)
		{
		}

		final ValueBuffer fromValue;
		if (IntervalTypeImplementation
				.isLowerInfinite(isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite))
		{
			fromValue = lowerInfiniteValue;
		}
		else
		{
			fromValue = beginComponent;
		}
		final ValueBuffer toValue;
		if (IntervalTypeImplementation
				.isUpperInfinite(isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite))
		{
			toValue = upperInfiniteValue;
		}
		else
		{
			final LinkedList operatorArguments = new LinkedList();
			operatorArguments.addLast(endComponent);
			toValue = priorOperator.executeOperator(operatorArguments);
		}
		return new StringBuilder(POSSREPCOMPONENTNAMES.FROM).append('(').append(
				baseTypeImplementation.getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(
						fromValue, null)).append(')').append(POSSREPCOMPONENTNAMES.TO).append('(').append(
				baseTypeImplementation.getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(toValue,
						null)).append(')').toString();
	}

	/**
	 * Prefixes the escaped form with the base type's name, giving name(FROM(...)TO(...)).
	 */
	@Override
	public String valueToEscapedExternalRepresentationVerbose(final ValueBuffer nonScalarBuffer, final Heading heading)
	{
		return new StringBuilder(baseTypeImplementation.getTypeName()).append('(').append(
				valueToEscapedExternalRepresentation(nonScalarBuffer, heading)).append(')').toString();
	}

	/**
	 * Derives FROM and TO as the escaped form does, but writes each side with the base possrep's
	 * plain external representation.
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer nonScalarBuffer, Heading heading)
	{
		final short isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite = nonScalarBuffer.getByteBuffer()
				.getShort();
		ValueBuffer beginComponent = null, endComponent = null;
		try
		{
			beginComponent = intervalTypeImplementation.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, nonScalarBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}

		try
		{
			endComponent = intervalTypeImplementation.getComponentValue(POSSREPCOMPONENTNAMES.END, nonScalarBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException intervalBoundlessException)
		{
		}
		final ValueBuffer fromValue;
		if (IntervalTypeImplementation
				.isLowerInfinite(isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite))
		{
			fromValue = lowerInfiniteValue;
		}
		else
		{
			fromValue = beginComponent;
		}
		final ValueBuffer toValue;
		if (IntervalTypeImplementation
				.isUpperInfinite(isEmpty_isNotFullyBounded_isLowerInfinite_isUpperInfinite))
		{
			toValue = upperInfiniteValue;
		}
		else
		{
			final LinkedList operatorArguments = new LinkedList();
			operatorArguments.addLast(endComponent);
			toValue = priorOperator.executeOperator(operatorArguments);
		}
		return new StringBuilder(POSSREPCOMPONENTNAMES.FROM).append('(').append(
				baseTypeImplementation.getDefaultPossrepImplementation().valueToExternalRepresentation(fromValue, null))
				.append(')').append(POSSREPCOMPONENTNAMES.TO).append('(').append(
						baseTypeImplementation.getDefaultPossrepImplementation().valueToExternalRepresentation(toValue,
								null)).append(')').toString();
	}

	/**
	 * Wraps the plain form in the base type's name, in the same way as the escaped verbose form.
	 */
	@Override
	public String valueToExternalRepresentationVerbose(final ValueBuffer nonScalarBuffer, final Heading heading)
	{
		return new StringBuilder(baseTypeImplementation.getTypeName()).append('(').append(
				valueToExternalRepresentation(nonScalarBuffer, heading)).append(')').toString();
	}

}
