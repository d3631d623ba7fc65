/*
 * Implements the relational GROUP operator. It replaces chosen attributes of a relation with
 * relation-valued attributes that hold, for each combination of the retained attributes, the
 * matching tuples projected onto the grouped attributes. A group specification maps each new
 * attribute's NameIdentifier to the set of attributes it absorbs, and getGroupSpec builds one from
 * text. validateExpressionDetails checks the specification against the source heading and derives
 * the result heading, keys and retained set. Both computeGroup and getOperatorImplementation call
 * it before anything is built.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Declared as a generator taking exactly two arguments, the relation expression and the group
 * specification text, which getOperatorImplementation reads as arguments[0] and arguments[1].
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "GROUP", minimumArgumentCount = 2, maximumArgumentCount = 2, signature = {
		OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING })
public abstract class GROUP extends RelationalOperator
{
	// Validates using a single key made of every source attribute, then groups the tuples; each
	// checked validation failure is rethrown as an EvaluationException.
	public static Relation computeGroup(Relation relation, Map groupSpec) throws EvaluationException
	{
		try
		{
			Heading sourceHeading = relation.getHeading();
			GROUPInvocationResultDetails groupInvocationDetails = validateExpressionDetails(
					sourceHeading, groupSpec, "", Arrays
							.asList(new KeyDef[] { new KeyDef(sourceHeading.getAttributeNameIdentifiers(), false) }));

			return new Relation(groupInvocationDetails.getHeading(), computeGroup(relation.getRelationBuffer(), groupSpec,
					groupInvocationDetails.getRetainedAttributeNames()));
		}
		catch (NonExistingAttributeException e)
		{
			throw new EvaluationException(e);
		}
		catch (GroupAttributeOverlapException e)
		{
			throw new EvaluationException(e);
		}
		catch (AttributeGroupedTwiceException e)
		{
			throw new EvaluationException(e);
		}
	}

	// Partitions the tuples on the retained attributes and builds one result tuple per partition:
	// the partition's key map plus, for each group attribute, a relation of that partition's
	// tuples projected onto the group's attributes. For example, source {A,B,C} with spec G→{B,C}
	// and tuples (1,x,p), (1,y,q), (2,x,p) gives (A=1, G={(x,p),(y,q)}) and (A=2, G={(x,p)}).
	public static RelationBuffer computeGroup(RelationBuffer relation, Map groupSpec, Set retainedAttributeNames)
	{
		Set tupleSet = relation.getTupleBufferSet();
		Map partition = DbmsRelationImplementation.partitionByIdentifier(tupleSet, retainedAttributeNames);
		Set resultTupleSet = new HashSet(partition.size());
		for (Iterator iterator = partition.entrySet().iterator(); iterator.hasNext();)
		{
			Entry entry = (Entry) iterator.next();
			Map tuple = (Map) entry.getKey();
			Collection relationBag = (Collection) entry.getValue();

			// Copying keeps the partition key map unchanged when the group attributes are added.
			Map resultTuple = new HashMap(tuple);
			for (Iterator groupSpecIterator = groupSpec.entrySet().iterator(); groupSpecIterator.hasNext();)
			{
				Entry groupSpecEntry = (Entry) groupSpecIterator.next();
				// Each spec value is cast to a Set of NameIdentifier and turned into the
				// projection's attribute array, so a spec built any other way fails here.
				resultTuple.put(groupSpecEntry.getKey(), new RelationBuffer(PROJECT_RELATION.projectTuples(relationBag,
						(NameIdentifier[]) ((Set) groupSpecEntry.getValue()).toArray(new NameIdentifier[0]))));
			}
			resultTupleSet.add(new TupleBuffer(resultTuple, 0));
		}
		return new RelationBuffer(resultTupleSet);
	}

	// Parses the group text with BracketParser into name/value pairs. Each name becomes a group
	// attribute identifier, and its value is split on commas into attribute identifiers by
	// MyNameIdentifier. Parser failures propagate as the declared exceptions.
	public static Map getGroupSpec(String identifierTuples) throws DuplicateNameException,
			InvalidEscapedCharacterException, MissingEscapedCharacterException, NoClosingBracketException,
			NoValueCorrespondingToNameException
	{
		Map parsedIdentifierTuples = BracketParser.createHashMapWithMandatoryValuesFromEscaped(identifierTuples);
		Map groupSpec = new HashMap();
		for (Iterator iterator = parsedIdentifierTuples.entrySet().iterator(); iterator.hasNext();)
		{
			Entry groupEntry = (Entry) iterator.next();
			groupSpec.put(NameIdentifier.get((String) groupEntry.getKey()),
					MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates((String) groupEntry.getValue(),
							','));
		}
		return groupSpec;
	}

	// Checks the specification against the source heading and returns the result details, passing
	// the predicate text through unchanged. Every grouped attribute must exist and belong to only
	// one group, and a group name must not collide with an attribute still in the result heading.
	public static GROUPInvocationResultDetails validateExpressionDetails(final Heading sourceHeading,
			final Map groupSpec, String predicate, Collection keyDefs) throws AttributeGroupedTwiceException,
			GroupAttributeOverlapException, NonExistingAttributeException
	{
		Set groupAttributes = new HashSet();
		Set retainedAttributeNames = new HashSet(sourceHeading.getAttributeNameIdentifiers());
		final HashMap resultHeadingIdentifierTypeDeclarations = MyHashMap.createMap(sourceHeading
				.getEntriesWithIdentifier());
		Map groupEntries = new HashMap();
		for (Iterator iterator = groupSpec.entrySet().iterator(); iterator.hasNext();)
		{
			Entry groupSpecEntry = (Entry) iterator.next();
			Map groupAttributeIdentifierTypeDeclarations = new HashMap();
			for (Iterator attributeNameIdentifierIterator = ((Set) groupSpecEntry.getValue()).iterator(); attributeNameIdentifierIterator
					.hasNext();)
			{
				NameIdentifier groupAttributeNameIdentifier = (NameIdentifier) attributeNameIdentifierIterator.next();
				// This set is shared across all groups, so listing the same attribute under two
				// group names fails here.
				if (groupAttributes.contains(groupAttributeNameIdentifier))
				{
					throw new AttributeGroupedTwiceException(groupAttributeNameIdentifier.getString());
				}
				try
				{
					groupAttributeIdentifierTypeDeclarations.put(groupAttributeNameIdentifier, sourceHeading
							.getTypeDeclaration(groupAttributeNameIdentifier));
				}
				catch (NotFoundException e)
				{
					throw new NonExistingAttributeException(groupAttributeNameIdentifier.getString());
				}
				// The grouped attribute is removed before the group attribute is put below, so a
				// group may reuse the name of one of its own grouped attributes.
				resultHeadingIdentifierTypeDeclarations.remove(groupAttributeNameIdentifier);

				retainedAttributeNames.remove(groupAttributeNameIdentifier);
				groupAttributes.add(groupAttributeNameIdentifier);
			}
			// add attribute for group
			NonScalarTypeDeclaration groupTypeDeclaration = new NonScalarTypeDeclaration(new Heading(
					groupAttributeIdentifierTypeDeclarations, false), TYPENAMES.RELATION_I);
			// put returns any previous entry, so a non-null result means the name already belongs
			// to a retained attribute or to an earlier group.
			if (resultHeadingIdentifierTypeDeclarations.put((NameIdentifier) groupSpecEntry.getKey(),
					groupTypeDeclaration) != null)
			{
				throw new GroupAttributeOverlapException(((NameIdentifier) groupSpecEntry.getKey()).getString());
			}
			groupEntries.put(groupSpecEntry.getKey(), groupTypeDeclaration);
		}
		// Derives keys for each group's inner relation: a source key lying wholly within the
		// group's attributes plus the retained ones becomes an inner key once the retained
		// attributes are removed. For example, key {A,B} with retained {A} and group {B,C} gives
		// inner key {B}. A key that uses an attribute of another group is skipped.
		Map possibleKeys = new HashMap();
		for (Iterator iterator = groupEntries.entrySet().iterator(); iterator.hasNext();)
		{
			Entry groupEntry = (Entry) iterator.next();
			NonScalarTypeDeclaration groupTypeDeclaration = (NonScalarTypeDeclaration) groupEntry.getValue();
			Set groupAttributesSet = new HashSet(groupTypeDeclaration.getHeading().getAttributeNameIdentifiers());
			groupAttributesSet.addAll(retainedAttributeNames);
			LinkedList groupKeyDefs = new LinkedList();
			for (Iterator keyDefIterator = keyDefs.iterator(); keyDefIterator.hasNext();)
			{
				KeyDef keyDef = (KeyDef) keyDefIterator.next();
				if (groupAttributesSet.containsAll(keyDef.getAttributeNameIdentifiers()))
				{
					HashSet attributeSet = new HashSet(keyDef.getAttributeNameIdentifiers());
					attributeSet.removeAll(retainedAttributeNames);
					groupKeyDefs.add(new KeyDef(attributeSet, false));
				}
			}
			if (groupKeyDefs.size() > 0)
			{
				possibleKeys.put(groupEntry.getKey(), new NonScalarTypeDeclaration(groupTypeDeclaration.getHeading(),
						groupTypeDeclaration.getTypeNameIdentifier(), groupKeyDefs, groupTypeDeclaration
								.getRelationPredicate()));
			}
		}
		// Replacing the declarations in both maps keeps the returned group entries consistent with
		// the result heading.
		groupEntries.putAll(possibleKeys);
		resultHeadingIdentifierTypeDeclarations.putAll(possibleKeys);
		//KEYDEFS
		LinkedList resultKeyDefs = new LinkedList();
		for (Iterator iterator = keyDefs.iterator(); iterator.hasNext();)
		{
			final KeyDef keyDef = (KeyDef) iterator.next();
			if (retainedAttributeNames.containsAll(keyDef.getAttributeNameIdentifiers()))
			{
				resultKeyDefs.add(keyDef);
			}
		}
		boolean keyRetainedAfterGroup;
		if (resultKeyDefs.size() == 0)
		{
			keyRetainedAfterGroup = false;
			resultKeyDefs = new LinkedList(Arrays.asList(new KeyDef[] { new KeyDef(retainedAttributeNames, false) }));
		}
		else
		{
			keyRetainedAfterGroup = true;
		}
		return new GROUPInvocationResultDetails(new Heading(resultHeadingIdentifierTypeDeclarations, false),
				predicate, resultKeyDefs, retainedAttributeNames, groupEntries, keyRetainedAfterGroup);
	}

	public GROUP()
	{
		super();
	}

	@Override
	public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments)
			throws NotFoundException
	{
		try
		{
			// The first argument supplies the relation heading and the second the specification
			// text; a TypeMismatchException from these calls is mapped below like the other
			// failures.
			Heading heading = getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument) arguments[0])
					.getTypeDeclaration());
			GROUPInvocationResultDetails groupInvocationDetails = validateExpressionDetails(heading,
					getGroupSpec(((NonScalarOperatorGeneratorTextArgument) arguments[1]).getText()), "",
					MyLinkedList.createList(new KeyDef[] { new KeyDef(heading.getAttributeNameIdentifiers(), false) }));
			// The operator receives the result heading, the map from group names to their
			// attribute identifiers, and the retained attribute set.
			return new GROUP_RELATION(groupInvocationDetails.getHeading(), groupInvocationDetails.getGroupAttributesNI(),
					groupInvocationDetails.getRetainedAttributeNames());

		}
		catch (AttributeGroupedTwiceException e)
		{
			// Every checked failure becomes the same NotFoundException naming GROUP, with the
			// original exception kept as its cause.
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
		catch (DuplicateNameException e)
		{
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
		catch (GroupAttributeOverlapException e)
		{
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
		catch (InvalidEscapedCharacterException e)
		{
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
		catch (MissingEscapedCharacterException e)
		{
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
		catch (NoClosingBracketException e)
		{
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
		catch (NoValueCorrespondingToNameException e)
		{
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
		catch (NonExistingAttributeException e)
		{
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
		catch (TypeMismatchException e)
		{
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"),
					new String[] { "GROUP" }), e);
		}
	}

}
