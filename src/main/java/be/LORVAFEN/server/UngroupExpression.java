/*
 * Compiles the UNGROUP relational operator over a primary relation expression.
 * createInvocationDetails parses the comma-separated attribute list, records each relation-valued
 * attribute's inner heading in groupedHeadings and the other primary attributes in
 * remainingAttributes, then lets UNGROUP_RELATION validate and supply the result heading. Because
 * the later methods read groupedHeadings, remainingAttributes, resultHeading and
 * ungroupAttributeList, validation has to run before any of them. Evaluation produces a cursor
 * (UngroupProjection, or IntervalCollapsingRelation when the result has interval attributes), a
 * membership-check plan built on UngroupMembershipCheck, and operand texts that rewrite the
 * operator as MINUS of UNGROUP expressions over the alt and standard renderings. Size estimates
 * assume four times the primary's tuples.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.MultipleUngroupNotSupportedException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonExistingAttributeException;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.UNGROUPInvocationResultDetails;
import be.LORVAFEN.typeimplementations.UNGROUP_RELATION;
import be.LORVAFEN.typeimplementations.UnGroupAttributeIsNotRelationTypedException;
import be.LORVAFEN.typeimplementations.UnGroupCausesDuplicateAttributeException;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class UngroupExpression extends RelationalOperation
{
  /**
   * Primary attributes that are not ungrouped; filled during validation by removing each named
   * attribute from the full primary attribute set.
   */
  private Set remainingAttributes;                             //collection of NameIdentifiers
  private HashMap groupedHeadings;                             //map NameIdentifier -> Heading
  private Heading resultHeading;

  /**
   * Attribute list text after trimming and outer-bracket removal, reused verbatim in the generated
   * UNGROUP texts and in error 516.
   */
  private String ungroupAttributeList;

  UngroupExpression(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean primaryExpressionInsideParentheses, Transaction transaction, boolean expressionTextPreparationNotTemporarilyInvalid)
  {
    super(UngroupOperator.getInstance(), arguments, targetRelvarName, context, variables, primaryExpressionInsideParentheses, transaction, expressionTextPreparationNotTemporarilyInvalid, false);
  }

  //compilation(primary expression and attributes)>

  @Override
  void collectAttributes(Set attributeCollection)
  {
    excludeSets(attributeCollection);
  }
  //<compilation(primary expression and attributes)

  //validation>
  @Override
  RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean primaryExpressionInsideParentheses, Transaction transaction, boolean expressionTextPreparationNotTemporarilyInvalid, boolean returnTypeInvalid)
  {
    BaseExpression primExpr = getPrimaryRelation();
    Heading primaryHeading = ((NonScalarTypeDeclaration)primExpr.getReturnTypeDeclaration()).getHeading();
    String primaryRepresentation = primExpr.renderText(transaction);
    Collection primaryKeyDefs = primExpr.getKeyDefs(transaction);
    String name;

    groupedHeadings = new HashMap();
    remainingAttributes = new HashSet();
    remainingAttributes.addAll(primaryHeading.getAttributeNameIdentifiers());

    // Splits at each comma, upper-cases and trims every name: "A, b" gives A with rest "b", then B
    // with rest "". An empty list skips the loop, leaving groupedHeadings empty for
    // validateExpressionDetails to judge. A repeated name puts the same key again and the second
    // remove does nothing, so duplicates collapse.
    String s = BracketParser.removeSuperfluousOuterBrackets(((String)arguments.get(1)).trim());
    ungroupAttributeList = s;

    while(s.length() > 0)
    {
      int commaPos = s.indexOf(',');
      if(commaPos < 0)
      {
        name = s.toUpperCase().trim().intern();
        s = "";
      }
      else
      {
        name = s.substring(0, commaPos).toUpperCase().trim().intern();
        s = s.substring(commaPos + 1).trim();
      }
      NameIdentifier nameID = NameIdentifier.get(name);
      TypeDeclaration attributeTypeDeclaration = primaryHeading.getTypeDeclarationWithoutException(nameID);
      String attributeTypeString = attributeTypeDeclaration.getTypeNameIdentifier().getString();
      // The declared type name must be RELATION, ignoring case; otherwise error 287 names the
      // attribute before any deeper validation runs.
      if(!attributeTypeString.equalsIgnoreCase("RELATION"))
      {
        throw new DbmsRuntimeException(287L, new String[] { name });
      }
      groupedHeadings.put(nameID, ((NonScalarTypeDeclaration)attributeTypeDeclaration).getHeading());
      remainingAttributes.remove(nameID);
    }

    //validates and creates a UNGROUPInvocationResultDetails
    try
    {
      // Each validation exception becomes a DbmsRuntimeException: 287 for a non-relation or
      // non-existing attribute, 516 for a duplicate attribute together with the attribute list,
      // 289 for multiple ungroup.
      UNGROUPInvocationResultDetails ud = UNGROUP_RELATION.validateExpressionDetails(primaryHeading, groupedHeadings.keySet(), primaryRepresentation, primaryKeyDefs);
      resultHeading = ud.getHeading();
      return ud;
    }
    catch(UnGroupAttributeIsNotRelationTypedException ex)
    {
      throw new DbmsRuntimeException(287L, new String[] { ex.getMessage() }, ex);
    }
    catch(UnGroupCausesDuplicateAttributeException ex)
    {
      throw new DbmsRuntimeException(516L, new String[] { ex.getMessage(), ungroupAttributeList }, ex);
    }
    catch(MultipleUngroupNotSupportedException ex)
    {
      throw new DbmsRuntimeException(289L, new String[0], ex);
    }
    catch(NonExistingAttributeException ex)
    {
      throw new DbmsRuntimeException(287L, new String[] { ex.getMessage() }, ex);
    }
  }

  //<validation

  //evaluation>

  @Override
  boolean hasLiteralOperands()
  {
    return true;
  }

  @Override
  boolean hasNonDeterministicExpressions()
  {
    return false;
  }

  @Override
  void populateBuffers(HashMap trimBuffers, boolean fromOverSetAll)
  {
    BaseExpression primary = getPrimaryRelation();
    primary.setRelVarAccess(trimBuffers, true);
  }

  @Override
  void fillBuffers(HashMap trimBuffers)
  {
    getPrimaryRelation().resolveVariables(trimBuffers);
  }

  @Override
  void fillMap(Map bindMap)
  {
    applyToMap(bindMap);
  }

  @Override
  void bindBuffers(HashMap trimBuffers)
  {
    getPrimaryRelation().prepareRelVars(trimBuffers);
  }

  @Override
  FrequencySample resolveAttribute(NameIdentifier attributeName, Transaction evaluationContext) throws NotFoundException
  {
    BaseExpression primary = getPrimaryRelation();
    // Only attributes of the primary heading can be resolved; the inner attributes exposed by
    // ungrouping are not in it and end in NotFoundException.
    if(((NonScalarTypeDeclaration)primary.getReturnTypeDeclaration()).getHeading().containsAttribute(attributeName))
    {
      FrequencySample cost = primary.lookupRelation(attributeName, evaluationContext);
      long valueCount = cost.getValueCount();
      double frequency = cost.getFrequency();
      double standardDeviation = cost.getStandardDeviation();

      //assume ungroup has 4 times original number of tuples
      frequency *= 4;
      standardDeviation *= 4;
      return new FrequencySample(valueCount, frequency, standardDeviation);
    }
    throw new NotFoundException();
  }

  @Override
  String getFirstOperandText() throws UnknownAttributeException
  {
    //Ungroup = Minus((Join(p,Project(Union(altRel1,altRel2),(remainingAttributes))),(ungroupBrackets)),(Ungroup(Minus(Union(Join(p, Project(Union(altRel1,altRel2),(remainingAttributes))),altRel1),altRel2),(ungroupBrackets))))
    BaseExpression primary = getPrimaryRelation();

    //remove any interval attributes from remaining attributes
    Heading primaryHeading = ((NonScalarTypeDeclaration)primary.getReturnTypeDeclaration()).getHeading();
    // Comma list of the non-interval remaining attributes: with remaining {ID, NAME, DURING} and
    // DURING interval-typed it becomes ID,NAME, in HashSet iteration order.
    String remainingS = "";
    String commaS = "";

    for(Iterator it = remainingAttributes.iterator();it.hasNext();)
    {
      NameIdentifier attribute =(NameIdentifier)(it.next());
      if(!primaryHeading.getTypeDeclarationWithoutException(attribute).isIntervalTyped())
      { //should not use an interval-typed attribute in a PROJECT
        remainingS +=(commaS + attribute);
        commaS = ",";
      }
    }

    String alt = primary.renderDbmsAlt();
    String standard = primary.renderDbms();
    String projectionS = "PROJECT(UNION(" + alt + "," + standard + "),(" + remainingS + "))";
    String joinS = "JOIN(" + primary.getExpressionText() + "," + projectionS + ")";
    String ungroupS = "UNGROUP(" + joinS + ",(" + ungroupAttributeList + "))";
    // projectionS is reused here for the second operand: UNGROUP of (UNION of the join and alt)
    // MINUS standard.
    projectionS = "UNGROUP(MINUS(UNION(" + joinS + "," + alt + ")," + standard + "),(" + ungroupAttributeList + "))";
    // Result is MINUS(UNGROUP(joinS), UNGROUP(MINUS(UNION(joinS, alt), standard))).
    ungroupS = "MINUS(" + ungroupS + "," + projectionS + ")";

    return(ungroupS);
  }

  @Override
  String getSecondOperandText() throws UnknownAttributeException
  {
    BaseExpression primary = getPrimaryRelation();

    //remove any interval attributes from remaining attributes
    Heading primaryHeading = ((NonScalarTypeDeclaration)primary.getReturnTypeDeclaration()).getHeading();
    String remainingS = "";
    String commaS = "";
    // Set when any remaining attribute is interval-typed; the grouped headings are checked next
    // only while it is still false.
    boolean intervals = false;

    for(Iterator it = remainingAttributes.iterator();it.hasNext();)
    {
      NameIdentifier attribute =(NameIdentifier)(it.next());
      if(primaryHeading.getTypeDeclarationWithoutException(attribute).isIntervalTyped())
      { //an interval-typed attribute is present
        intervals = true;
      }
      else
      {
        remainingS +=(commaS + attribute);
        commaS = ",";
      }
    }

    Iterator it = groupedHeadings.values().iterator();
    // The !intervals condition ends the loop at the first inner heading with intervals.
    while(!intervals && it.hasNext())
    {
      intervals |= ((Heading)(it.next())).hasIntervals();     //use short circuit
    }

    String alt = primary.renderDbmsAlt();

    // With intervals, the same two UNGROUP texts as in getFirstOperandText are built, but the
    // MINUS operands are swapped.
    if(intervals)
    {
      String standard = primary.renderDbms();
      String joinS = "JOIN(" + primary.getExpressionText() + ",PROJECT(UNION(" + alt + "," + standard + "),(" + remainingS + ")))";
      String ungroupS = "UNGROUP(" + joinS + ",(" + ungroupAttributeList + "))";
      String projectionS = "UNGROUP(MINUS(UNION(" + joinS + "," + alt + ")," + standard + "),(" + ungroupAttributeList + "))";
      ungroupS = "MINUS(" + projectionS + "," + ungroupS + ")";
      return(ungroupS);
    }
    //Ungroup = Minus(UNGROUP(alt relation,(ungroupBrackets)),Ungroup(p,(ungroupBrackets)))
    String ungroupS = "UNGROUP(" + alt + ",(" + ungroupAttributeList + "))";
    String ungroupPrimaryS = "UNGROUP(" + primary.getExpressionText() + ",(" + ungroupAttributeList + "))";
    ungroupS = "MINUS(" + ungroupS + "," + ungroupPrimaryS + ")";
    return(ungroupS);
  }

  @Override
  long estimateCardinality(Transaction evaluationContext)
  {
    long card = getPrimaryRelation().count(evaluationContext);
    // Fixed factor of four over the primary count: 250 primary tuples estimate 1000.
    return 4 * card;
  }

  @Override
  SimpleMembershipCheck buildPlan(Transaction evaluationContext)
  {
    // The same string is given to the ConditionMap and as the check's tag, which prefixes the
    // parameter names the check binds.
    String qualifier = "UG" + hashCode();
    BaseExpression primary = getPrimaryRelation();

    try
    {
      ConditionMap orderSpecification = new ConditionMap(qualifier, remainingAttributes, primary.getHeadingIndex(), evaluationContext);

      Heading primaryHeading = ((NonScalarTypeDeclaration)primary.getReturnTypeDeclaration()).getHeading();

      // Compiles every primary attribute, set based, so the check can read each relation-valued
      // attribute.
      CompiledExpression moc = primary.compileAttributes(primaryHeading.getAttributeNameIdentifiers(), orderSpecification, true, evaluationContext, CollectionFactory.SET_BASED);

      return new UngroupMembershipCheck(moc, orderSpecification, groupedHeadings, remainingAttributes, primaryHeading, qualifier);
    }
    catch(ServerException se)
    {
      // A ServerException while building the plan yields a NeverMatchingFilter instead of
      // propagating.
      return new NeverMatchingFilter();
    }

  }

  @Override
  CompiledExpression createCursor(Set requestedAttributes, ConditionMap orderSpecification, boolean surrogate, Transaction evaluationContext, CollectionFactory builder) throws ServerException
  {
    Heading primaryHeading = ((NonScalarTypeDeclaration)getPrimaryRelation().getReturnTypeDeclaration()).getHeading();

    HashSet attributesClosure = new HashSet();
    // Grouped attributes are always fetched, since the output tuples come from their inner
    // relations even when they are not requested; requested names are kept only if the primary
    // heading has them.
    attributesClosure.addAll(groupedHeadings.keySet());
    attributesClosure.addAll(MyMap.intersect(primaryHeading.getAttributeIdentifiersMapping(), requestedAttributes).keySet());
    // The ordering is cut down to remaining attributes, the only ones the primary can order on.
    ConditionMap restrictedOrderSpecification = orderSpecification.intersect(remainingAttributes);

    CompiledExpression ue = getPrimaryRelation().compileAttributes(attributesClosure, restrictedOrderSpecification, surrogate, evaluationContext, builder);

    // Interval attributes in the result heading need the collapsing variant so ungrouped intervals
    // are packed; otherwise the plain expansion suffices.
    if(resultHeading.hasIntervals())
    {
      return new IntervalCollapsingRelation(ue, groupedHeadings, resultHeading, builder, requestedAttributes);
    }

    return new UngroupProjection(ue, groupedHeadings, resultHeading, builder, requestedAttributes);
  }

  @Override
  boolean isSatisfied(Transaction evaluationContext)
  {
    return isAvailable(evaluationContext);
  }

  //<evaluation
}
