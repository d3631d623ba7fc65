package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyListSet;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * RELATION type implementation. <br>
 * <br>
 * Design pattern: Singleton.
 * 
 */
public final class DbmsRelationImplementation extends
		AbstractJavaBackedTypeImplementation_V0105 implements
		PossRepImplementation_V0105 {
	/**
	 * An instance of this object. <br>
	 * Only a single instance of this class exists (Singleton design pattern).
	 */
	private final static DbmsRelationImplementation instance = new DbmsRelationImplementation();

	/**
	 * The relation without attributes holding a single (empty) tuple; it
	 * represents the TRUE truth value.
	 */
	public final static RelationBuffer TABLE_DEE = new RelationBuffer(
			new MyListSet(
					Arrays.asList(new TupleBuffer[] { new TupleBuffer(true,
							new HashMap<String, ValueBuffer>()) })));

	/**
	 * The relation without attributes holding no tuples; it represents the
	 * FALSE truth value.
	 */
	public final static RelationBuffer TABLE_DUM = new RelationBuffer(
			new MyListSet(new LinkedList()), true);

	/**
	 * The only instance; the public constructor is deprecated in favour of this accessor.
	 */
	public static final DbmsRelationImplementation getInstance() {
		return instance;
	}

	/**
	 * Possrep component types of identifier. <br>
	 * The keys are the possrep component names (as defined by the constants of
	 * class {@link POSSREPCOMPONENTNAMES} ) of the identifier the value types
	 * are associated with (i.e. the identifier for which they shall be used).
	 * The values are the type declaration of these possrep components.
	 */
	private final MyReadOnlyMap identifierComponentTypes = new MyReadOnlyMap(
			MyHashMap.<NameIdentifier, TypeDeclaration> createMap(
					new MyReadOnlyEntry<NameIdentifier, TypeDeclaration>(
							POSSREPCOMPONENTNAMES.STRING_I,
							TypeDeclaration.STRING)));

	/**
	 * Partitions a relation body by the values of the given attributes of the
	 * tuples.
	 * 
	 * @param originalBody
	 *            the tuples to partition
	 * @param nonAnonymousAttributeNames
	 *            the attribute names the partitions are keyed on
	 * @return the partition.
	 * @deprecated Review
	 */
	@Deprecated
	public static Map partition(final Collection originalBody,
			final Set nonAnonymousAttributeNames) {
		// Keys are maps of a tuple's values for the given attributes. Each key maps to a
		// LinkedList of tuples in encounter order. Grouping relies on the equals and hashCode of
		// those key maps.
		final Map rtval = new HashMap();

		// With no attribute names, every tuple shares one partition keyed by an empty map.
		if (nonAnonymousAttributeNames.size() > 0) {

			Iterator iterator = originalBody.iterator();
			TupleBuffer nextTupleBuffer;
			Map partition;

			while (iterator.hasNext()) {
				nextTupleBuffer = (TupleBuffer) iterator.next();

				partition = MyMap.intersect(nextTupleBuffer
						.getAttributeValueMap(), nonAnonymousAttributeNames);

				// A tuple whose restricted value map equals an earlier one joins that list;
				// otherwise a new one-element list is started.
				if (rtval.containsKey(partition)) {
					((Collection) rtval.get(partition))
							.add(nextTupleBuffer);
				} else {
					rtval.put(partition, new LinkedList(Arrays
							.asList(new TupleBuffer[] { nextTupleBuffer })));
				}
			}
		} else {
			// special case for partition: all the tuples belong the same
			// partition (i.e. to the partition identified by the empty set).
			if (originalBody.size() > 0) {
				// The body is copied, so later additions to the partition leave the caller's
				// collection untouched. An empty body yields an empty map, not one empty
				// partition.
				rtval.put(new HashMap(), new LinkedList(originalBody));
			}
		}
		return rtval;
	}

	/**
	 * Partitions a relation body by the identifier values of the given
	 * attributes of the tuples.
	 */
	public static Map partitionByIdentifier(final Collection originalBody,
			final Set nonAnonymousAttributeNames) {
		// Same grouping as partition, but keyed on the tuples' identifier value maps, so tuples
		// are compared by their identifier forms.
		final Map rtval = new HashMap();

		if (nonAnonymousAttributeNames.size() > 0) {

			Iterator iterator = originalBody.iterator();
			Map partition;
			TupleBuffer nextTupleBuffer;

			while (iterator.hasNext()) {
				nextTupleBuffer = (TupleBuffer) iterator.next();
				partition = MyMap.intersect(nextTupleBuffer
						.getAttributeIdentifierValueMap(),
						nonAnonymousAttributeNames);
				if (rtval.containsKey(partition)) {
					((Collection) rtval.get(partition))
							.add(nextTupleBuffer);
				} else {
					rtval.put(partition, new LinkedList(Arrays
							.asList(new TupleBuffer[] { nextTupleBuffer })));
				}
			}
		} else {
			// special case for partition: all the tuples belong the same
			// partition.
			if (originalBody.size() > 0) {
				// An empty body yields no partitions at all.
				rtval.put(new HashMap(), new LinkedList(originalBody));
			}
		}
		return rtval;
	}

	/**
	 * Constructs a new DbmsRelationImplementation.
	 * 
	 * @deprecated Use the {@link #getInstance()} method instead.
	 */
	@Deprecated
	public DbmsRelationImplementation() {
		super("RELATION"); //$NON-NLS-1$
	}

	// @postc result != null
	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return this.identifierComponentTypes;
	}

	// @postc result != null
	@Override
	@SuppressWarnings("synthetic-access")
	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation
				.convertFromTypeDeclarationsMapToComponentNameMap(this
						.getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation
				.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(this
						.getComponentIdentifierTypeDeclarationsMap());
	}

	@Override
	public ValueBuffer getComponentValue(final String componentName,
			final ScalarValueBuffer possrepValue) {
		// Without a heading a relation cannot be written as text, so the heading-less forms are
		// unsupported. Use the overload that takes a heading.
		throw new UnsupportedOperationException();
	}

	@Override
	public ValueBuffer getComponentValue(final String componentName,
			final ValueBuffer possrepValue) {
		throw new UnsupportedOperationException();
	}

	// @precnd possrepValue != null
	// @postc result != null
	@Override
	public ValueBuffer getComponentValue(final String componentName,
			final ValueBuffer possrepValue, final Heading heading) {
		// componentName is not consulted. The single component is the verbose text, which includes
		// the printed heading.
		return DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentationVerbose(
						possrepValue, heading));
	}

	// @precnd possrepValue != null
	// @postc result != null
	@Override
	public MyReadOnlyMap getComponentValues(final ValueBuffer possrepValue,
			final Heading heading) {
		return new MyReadOnlyMap(
				MyHashMap
						.<String, ValueBuffer> createMap(new MyReadOnlyEntry<String, ValueBuffer>(
								"STRING", //$NON-NLS-1$
								DbmsStringImplementation
										.getValueBuffer(this
												.valueToExternalRepresentationVerbose(
														possrepValue, heading)))));
	}

	// @postc result != null
	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	// -1: the encoding has no fixed length
	@Override
	public int getEncodingLength() {
		// Goes with hasVariableLengthEncoding returning true.
		return -1;
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(
			final ValueBuffer possrepValue, final Heading heading) {
		return new MyReadOnlyMap(
				MyHashMap
						.<NameIdentifier, ValueBuffer> createMap(new MyReadOnlyEntry<NameIdentifier, ValueBuffer>(
								POSSREPCOMPONENTNAMES.STRING_I,
								DbmsStringImplementation
										.getValueBuffer(this
												.valueToExternalRepresentationVerbose(
														possrepValue, heading)))));
	}

	/**
	 * The possrep interface(s) presented by this type implementation.
	 */
	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return possrepImplementationSet;
	}

	/**
	 * Initialised while the single instance is built, so the set holds exactly that object.
	 */
	private final MyReadOnlySet possrepImplementationSet = new MyReadOnlySet(
			new HashSet<PossRepImplementation>(
					Arrays.<PossRepImplementation> asList(this)));

	/**
	 * The name of the (most specific) possrep interface most specific for this
	 * type implementation.
	 */
	@Override
	public String getPossrepName() {
		return "RELATION"; //$NON-NLS-1$
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return true;
	}

	/**
	 * The singleton holds no per-instance state, so nothing is read or written.
	 */
	@Override
	public void readExternal(final ObjectInput input) {
	}

	@Override
	public ValueBuffer valueFromComponentValues(final Map typedValues) {
		// A relation cannot be rebuilt from component values; valueFromExternalRepresentation is
		// the way to build one from text.
		throw new UnsupportedOperationException();
	}

	/**
	 * Parses the external representation of a relation value. When the heading
	 * has interval typed attributes, tuples holding an empty interval are
	 * dropped and the remaining tuples are packed per partition.
	 */
	@Override
	@SuppressWarnings("unchecked")
	// @precnd externalRepresentation != null && heading != null
	// @postc valueFromExternalRepresentation(valueToExternalRepresentation(value)).equals(value)
	public RelationBuffer valueFromExternalRepresentation(
			final String externalRepresentation, final Heading heading)
			throws InvalidValueException {
		// determines the associative array containing the interval operators
		// with the name as key and the implementation as value

		final MyReadOnlyLinkedHashMap attributeIntervalOperatorImplementationsMap = IntervalMapsForHeading
				.getAttributeIntervalOperatorImplementationsMap(
						heading, heading
								.getAllIntervalTypedAttributeNameIdentifiersList());

		// determines the associative array containing the interval type
		// implementations with the attributeName as key.

		final MyReadOnlyMap attributeIntervalTypeImplementationsMap = IntervalMapsForHeading
				.getAttributeIntervalTypeImplementationsMap(
						heading, heading
								.getAllIntervalTypedAttributeNameIdentifiersList());

		// Chooses between the two paths below: collect the tuples directly, or group them and then
		// pack each group.
		final boolean relationTypeContainsIntervals = heading.hasIntervals();

		final Heading nonIntervalHeading = heading.subHeadingIncluding(heading
				.getAllIntervalTypedAttributeNameIdentifiers(), false);
		final MyReadOnlySet nonIntervalTupleAttributeNames = heading
				.getAllNonIntervalTypedAttributeNameIdentifiers();

		// this set is used for the result when there are no intervals
		// attributes...
		final Set rtSet = new HashSet();

		// this map is used when there are intervals attributes...
		final Map identifierTupleBuffersAssociativeArrayMap = new HashMap();

		Map nextTupleBufferAttributeNameValueAssociativeArrayIdentifiers;

		Set nextTupleBufferPartition;

		LinkedList argumentList;
		boolean hasEmptyInterval;

		// An optional BODY(...) wrapper, matched case-insensitively, is stripped. If the text does
		// not parse as name(value), or the leading name is not BODY, the text is kept as is, and
		// any real syntax error is reported by createListFromEscaped below.
		String stringWithoutOuterRelationTags = externalRepresentation.trim();
		MyReadOnlyEntry first;
		try {
			first = BracketParser.getNameValueFromEscaped(
					stringWithoutOuterRelationTags, 0).getNameValuePair();
			if (((String) first.getKey()).equalsIgnoreCase("BODY")) { //$NON-NLS-1$
				stringWithoutOuterRelationTags = (String) first.getValue();
			}
		} catch (NoClosingBracketException noClosingBracketException) {
			// not a BODY(...) wrapper: parse the string as is
		} catch (InvalidEscapedCharacterException invalidEscapedCharacterException) {
			// not a BODY(...) wrapper: parse the string as is
		} catch (MissingEscapedCharacterException missingEscapedCharacterException) {
			// not a BODY(...) wrapper: parse the string as is
		}

		LinkedList tupleBufferStrings;
		try {
			// Each list element is the text of one tuple. Every parser failure becomes an
			// InvalidValueException whose message names the text; both escape failures share one
			// message.
			tupleBufferStrings = BracketParser
					.createListFromEscaped(stringWithoutOuterRelationTags);
		} catch (NoClosingBracketException noClosingBracketException) {
			throw new InvalidValueException(
					MyMessageFormat
							.format(
									Messages
											.getString("DbmsRelationImplementation.ClosingBracketsMissing"), //$NON-NLS-1$
									new String[] { stringWithoutOuterRelationTags }),
					noClosingBracketException);
		} catch (InvalidEscapedCharacterException invalidEscapedCharacterException) {
			throw new InvalidValueException(
					MyMessageFormat
							.format(
									Messages
											.getString("DbmsRelationImplementation.InvalidEscapeCharacterSequence"), //$NON-NLS-1$
									new String[] { stringWithoutOuterRelationTags }),
					invalidEscapedCharacterException);
		} catch (MissingEscapedCharacterException missingEscapedCharacterException) {
			throw new InvalidValueException(
					MyMessageFormat
							.format(
									Messages
											.getString("DbmsRelationImplementation.InvalidEscapeCharacterSequence"), //$NON-NLS-1$
									new String[] { stringWithoutOuterRelationTags }),
					missingEscapedCharacterException);
		} catch (NoValueCorrespondingToNameException noValueCorrespondingToNameException) {
			throw new InvalidValueException(
					MyMessageFormat
							.format(
									Messages
											.getString("DbmsRelationImplementation.OpeningBracketsMissing"), //$NON-NLS-1$
									new String[] { stringWithoutOuterRelationTags }),
					noValueCorrespondingToNameException);
		}
		Iterator<String> tupleBufferStringIterator = tupleBufferStrings
				.iterator();
		String nextTupleBufferString;
		TupleBuffer nextTupleBuffer;
		while (tupleBufferStringIterator.hasNext()) {
			nextTupleBufferString = tupleBufferStringIterator.next();
			// Every tuple is parsed against the full heading, interval attributes included.
			nextTupleBuffer = (TupleBuffer) DbmsTupleImplementation
					.getInstance().valueFromExternalRepresentation(
							nextTupleBufferString, heading);
			if (relationTypeContainsIntervals) {

				// In case of an interval type attribute, this part is executed.
				hasEmptyInterval = false;
				// Reused for every attribute and cleared before each call, so the operator always
				// gets exactly one argument.
				argumentList = new LinkedList();
				final Iterator nonAnonymousNameIterator = nonIntervalHeading
						.getEntriesWithIdentifier().iterator();
				Map.Entry nextTupleBufferAttributeNameValueAssociativeArrayEntry;
				nextTupleBufferAttributeNameValueAssociativeArrayIdentifiers = nextTupleBuffer
						.getAttributeIdentifierValueMap();
				// Stops at the first attribute whose ISEMPTYINTERVAL operator returns true. Such a
				// tuple is left out of the result.
				while (nonAnonymousNameIterator.hasNext()
						&& hasEmptyInterval == false) {
					nextTupleBufferAttributeNameValueAssociativeArrayEntry = (Map.Entry) nonAnonymousNameIterator
							.next();
					argumentList.clear();
					argumentList.addLast((ValueBuffer) nextTupleBufferAttributeNameValueAssociativeArrayIdentifiers
							.get(nextTupleBufferAttributeNameValueAssociativeArrayEntry
									.getKey()));
					// The operator is looked up by attribute identifier in the map built from the
					// heading, under the name ISEMPTYINTERVAL.
					hasEmptyInterval = DbmsBooleanImplementation
							.getJavaBoolean(((OperatorImplementation_V0104) ((Map) attributeIntervalOperatorImplementationsMap
									.get(nextTupleBufferAttributeNameValueAssociativeArrayEntry
											.getKey()))
									.get("ISEMPTYINTERVAL")) //$NON-NLS-1$
									.executeOperator(argumentList));
				}
				if (hasEmptyInterval == false) {
					// Groups the kept tuples by their identifier values on the non-interval
					// attributes, so only tuples that agree on all of those are packed together.
					final Map nextTupleBufferNonAnonymousAttributeNameValueAssociativeArrayIdentifiers = MyMap
							.intersect(
									nextTupleBufferAttributeNameValueAssociativeArrayIdentifiers,
									nonIntervalTupleAttributeNames);
					// A hash set per group keeps each distinct tuple once.
					if (identifierTupleBuffersAssociativeArrayMap
							.containsKey(nextTupleBufferNonAnonymousAttributeNameValueAssociativeArrayIdentifiers)) {
						((Set) identifierTupleBuffersAssociativeArrayMap
								.get(nextTupleBufferNonAnonymousAttributeNameValueAssociativeArrayIdentifiers))
								.add(nextTupleBuffer);
					} else {
						identifierTupleBuffersAssociativeArrayMap
								.put(
										nextTupleBufferNonAnonymousAttributeNameValueAssociativeArrayIdentifiers,
										new HashSet(
												Arrays
														.asList(new TupleBuffer[] { nextTupleBuffer })));
					}
				}
			} else {
				// if there are no interval attributes, all tuples belong to
				// the same partition and they can immediately be put in the
				// result set.
				if (rtSet.contains(nextTupleBuffer) == false) {
					// Duplicate tuples, as judged by TupleBuffer equality, are kept once.
					rtSet.add(nextTupleBuffer);
				}
			}
		}

		// Packing waits until every tuple is read, because a group is complete only then. On this
		// path rtSet is still empty here.
		if (relationTypeContainsIntervals) {
			final Iterator partitionsIterator = identifierTupleBuffersAssociativeArrayMap
					.values().iterator();
			while (partitionsIterator.hasNext()) {
				nextTupleBufferPartition = (Set) partitionsIterator
						.next();
				rtSet.addAll(PACK_RELATION_STRING.packPartition(
						nextTupleBufferPartition,
						attributeIntervalOperatorImplementationsMap,
						attributeIntervalTypeImplementationsMap));
			}
		}
		// An empty tuple list yields a relation with an empty body.
		return new RelationBuffer(rtSet);
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(final Map map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String valueToEscapedExternalRepresentation(
			final ValueBuffer toEncode, final Heading heading) {
		// Any other ValueBuffer raises IllegalArgumentException naming its class. A null argument
		// fails with NullPointerException from getClass.
		if (toEncode instanceof RelationBuffer) {
			final DbmsTupleImplementation tupleTypeImplementation = DbmsTupleImplementation
					.getInstance();
			final MyReadOnlySet tupleBuffers = ((RelationBuffer) toEncode)
					.getTupleBufferSet();
			// A sizing guess of 256 chars per tuple, e.g. 4 tuples start at 1024. The builder
			// still grows past it, and an empty body starts at 0.
			@SuppressWarnings("nls")
			final StringBuilder rtval = new StringBuilder(256 * tupleBuffers
					.size()).append("BODY").append("(");

			final Iterator tupleBuffersIterator = tupleBuffers.iterator();
			TupleBuffer nextTupleBuffer;
			while (tupleBuffersIterator.hasNext()) {
				nextTupleBuffer = (TupleBuffer) tupleBuffersIterator.next();
				// No separator is written between tuples; the verbose form of each tuple is what
				// keeps them apart when the text is parsed back.
				rtval
						.append(tupleTypeImplementation
								.valueToEscapedExternalRepresentationVerbose(
										nextTupleBuffer, heading));
			}
			// Closes the BODY( opened above.
			return rtval.append(')').toString();
		} else {
			throw new IllegalArgumentException(toEncode.getClass().getName());
		}
	}

	// @precnd typedValue.getTypeImplementation() == this
	@Override
	@SuppressWarnings("nls")
	public String valueToEscapedExternalRepresentationVerbose(
			final ValueBuffer typedValue, final Heading heading) {
		// Produces RELATION(, then the printed heading, then the escaped BODY(...), then the
		// closing bracket.
		return new StringBuilder(256 * ((RelationBuffer) typedValue)
				.getTupleBufferSet().size()).append("RELATION")
				.append('(').append(heading.print())
				.append(this.valueToEscapedExternalRepresentation(
						typedValue, heading)).append(')').toString();
	}

	@Override
	@SuppressWarnings("nls")
	public String valueToExternalRepresentation(final ValueBuffer toDecode,
			final Heading heading) {
		if (toDecode instanceof RelationBuffer) {
			final DbmsTupleImplementation tupleTypeImplementation = DbmsTupleImplementation
					.getInstance();
			final MyReadOnlySet tupleBuffers = ((RelationBuffer) toDecode)
					.getTupleBufferSet();
			// Like the escaped form, this text starts with BODY(.
			final StringBuilder rtval = new StringBuilder(256 * tupleBuffers
					.size()).append("BODY").append(
					'(');

			final Iterator tupleBuffersIterator = tupleBuffers.iterator();
			TupleBuffer nextTupleBuffer;
			while (tupleBuffersIterator.hasNext()) {
				nextTupleBuffer = (TupleBuffer) tupleBuffersIterator.next();
				rtval.append(tupleTypeImplementation
						.valueToExternalRepresentationVerbose(nextTupleBuffer,
								heading));
			}
			return rtval.append(')').toString();
		} else {
			throw new IllegalArgumentException(toDecode.getClass().getName());
		}
	}

	// @precnd typedValue.getTypeImplementation() == this
	@Override
	@SuppressWarnings("nls")
	public String valueToExternalRepresentationVerbose(
			final ValueBuffer typedValue, final Heading heading) {
		// Puts RELATION( and the printed heading before the text from
		// valueToExternalRepresentation, and closes with a bracket.
		return new StringBuilder(256 * ((RelationBuffer) typedValue)
				.getTupleBufferSet().size()).append("RELATION").append(
				'(').append(heading.print()).append(
				this.valueToExternalRepresentation(typedValue, heading))
				.append(')').toString();
	}

	@Override
	public void writeExternal(final ObjectOutput output) {
	}
}
