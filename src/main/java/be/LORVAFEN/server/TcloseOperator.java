/*
 * Relational operation for a transitive closure over one driver relation and a list of attribute
 * pairs. createInvocationDetails parses and validates the pairs into attributeMapping and
 * closureRightAttributes, which every later method reads. buildPlan picks the cheapest membership
 * check from a full recomputation and two join-based variants. createCursor likewise picks the
 * cheapest tuple-producing expression. The two operand-text methods render expression strings
 * built from TCLOSE, JOIN, PROJECT, MINUS, UNION and RENAME.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ClosureAttributesOmittedException;
import be.LORVAFEN.typeimplementations.DuplicateClosureAttributeException;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IncompatibleClosureTypesException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonExistingAttributeException;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.TCLOSEInvocationResultDetails;
import be.LORVAFEN.typeimplementations.TCLOSE_RELATION;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

final class TcloseOperator extends RelationalOperation
{
  /**
   * Left attribute of each pair mapped to its right partner; a name may appear in at most one
   * pair, on either side.
   */
  private HashMap attributeMapping;
  /**
   * Right-to-left inverse of attributeMapping while parsing, then replaced by the map the
   * validation returns.
   */
  private Map closureRightAttributes;
  /**
   * Pair list after trimming and removeSuperfluousOuterBrackets, reused verbatim in every rendered
   * TCLOSE text.
   */
  private String closureAttributesText;
  
  TcloseOperator(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean interpreted, Transaction transaction, boolean orderTrue)
  {
    super(TransitiveCloseOperator.getInstance(), arguments, targetRelvarName, context,variables, interpreted, transaction, orderTrue, false);
  }
  
  @Override
  void collectAttributes(Set nameID)
  {
    excludeSets(nameID);
  }
  
  @Override
  RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean interpreted, Transaction transaction, boolean orderTrue, boolean indexTrue)
  {
    attributeMapping = new HashMap();
    closureRightAttributes = new HashMap();

    Heading argumentHeading = ((NonScalarTypeDeclaration)getPrimaryRelation().getReturnTypeDeclaration()).getHeading();

    // Only the second argument, the pair list text, is parsed here.
    String inputArgs = (String) arguments.get(1);

    String argsLeft = BracketParser.removeSuperfluousOuterBrackets(inputArgs.trim());
    closureAttributesText = argsLeft;
    
    // the argument list consists of comma-separated attribute name pairs
    while (argsLeft.length() > 0)
    {
      String fst, snd;
      
      // A commaPos below 1 means there is no comma or the first name is empty, so a lone name or a
      // list with an odd number of names throws 148.
      int commaPos = argsLeft.indexOf(',');
      
      if (commaPos < 1)
        throw new DbmsRuntimeException(148L, new String[] { inputArgs, "TCLOSE" });
      fst = argsLeft.substring(0, commaPos).trim().toUpperCase().intern();
      
      String rest = argsLeft.substring(commaPos + 1).trim();
      
      commaPos = rest.indexOf(',');
      
      // Trace: "A, B, C, D" gives pair A,B and leaves "C, D"; then pair C,D, where no further
      // comma empties argsLeft and ends the loop. Each name is trimmed, upper-cased and interned.
      if (commaPos < 1)
      {
        snd = rest.toUpperCase().trim().intern();
        argsLeft = "";
      }
      else
      {
        snd = rest.substring(0, commaPos).trim().toUpperCase().intern();
        argsLeft = rest.substring(commaPos + 1).trim();
      }
      
      NameIdentifier fstid = NameIdentifier.get(fst);
      NameIdentifier sndid = NameIdentifier.get(snd);
      
      // A name already used on either side of an earlier pair is rejected, so "A,B,B,C" throws 199
      // because B is already a right attribute.
      if ((attributeMapping.containsKey(fstid)) || (closureRightAttributes.containsKey(fstid)))
        throw new DbmsRuntimeException(199L, new String[] { inputArgs, argsLeft, fst });
      if ((attributeMapping.containsKey(sndid)) || (closureRightAttributes.containsKey(sndid)))
        throw new DbmsRuntimeException(200L, new String[] { inputArgs, argsLeft, snd });
      attributeMapping.put(fstid, sndid);
      closureRightAttributes.put(sndid, fstid);
    }
    
    TCLOSEInvocationResultDetails tcloseDetails;
    try
    {
      // Validation against the driver heading can signal duplicate, omitted or unknown attributes
      // and incompatible types. Each is rethrown as a DbmsRuntimeException carrying the argument
      // text.
      tcloseDetails = TCLOSE_RELATION.validateExpressionDetails(argumentHeading, attributeMapping, getPrimaryRelation().renderText(transaction));
      closureRightAttributes = tcloseDetails.getClosureRightAttributes();
    }
    catch (DuplicateClosureAttributeException e)
    {
      throw new DbmsRuntimeException(575L, new String[] { inputArgs, e.getMessage() }, e);
    }
    catch (ClosureAttributesOmittedException e)
    {
      throw new DbmsRuntimeException(201L, new String[] { e.getMessage() }, e);
    }
    catch (NonExistingAttributeException e)
    {
      throw new DbmsRuntimeException(576L, new String[] { e.getMessage(), inputArgs }, e);
    }
    catch (IncompatibleClosureTypesException e)
    {
      throw new DbmsRuntimeException(577L, new String[] { inputArgs }, e);
    }
    
    return tcloseDetails;
  }
  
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
  void populateBuffers(HashMap inputBufferMap, boolean interpreted)
  {
    getPrimaryRelation().setRelVarAccess(inputBufferMap, true);
  }
  
  @Override
  void fillBuffers(HashMap nameMap)
  {
    getPrimaryRelation().resolveVariables(nameMap);
  }
  
  @Override
  void fillMap(Map nameMap)
  {
    applyToMap(nameMap);
  }
  
  @Override
  void bindBuffers(HashMap inputBufferMap)
  {
    getPrimaryRelation().prepareRelVars(inputBufferMap);
  }
  
  @Override
  FrequencySample resolveAttribute(NameIdentifier attrname, Transaction evalCtx)
    throws NotFoundException
  {
    // No frequency statistics are offered for this operation's attributes; every lookup ends in
    // NotFoundException.
    throw new NotFoundException();
  }
  
  @Override
  String getFirstOperandText()
    throws UnknownAttributeException
  {
    BaseExpression driver = getPrimaryRelation();
    String primaryDriver = driver.getExpressionText();
    String inputDiff = driver.renderDbmsAlt();
    String outputDiff = driver.renderDbms();
    
    String operText = "TCLOSE(" + primaryDriver + ",(" + closureAttributesText + "))";
    
    String sep = "";
    String attrList = "";
    String attrListPrim = "";
    // attrList and attrListPrim are filled in the same pass over attributeMapping, so position i
    // in each holds the two halves of one pair, e.g. "A,C" and "B,D" for A->B, C->D.
    Iterator it = attributeMapping.entrySet().iterator();
    while (it.hasNext())
    {
      Entry e = (Entry)it.next();
      NameIdentifier src = (NameIdentifier)e.getKey();
      NameIdentifier dest = (NameIdentifier)e.getValue();
      
      attrList = attrList + sep + src;
      attrListPrim = attrListPrim + sep + dest;
      sep = ",";
    }

    return 
      "MINUS(JOIN(PROJECT(JOIN(" + operText + ",PROJECT(" + outputDiff + ",(" + attrListPrim + "))),(" + attrList + "))," + operText + ")," + "TCLOSE(UNION(MINUS(" + primaryDriver + "," + outputDiff + ")," + inputDiff + "),(" + closureAttributesText + ")))";
  }

  @Override
  String getSecondOperandText()
    throws UnknownAttributeException
  {
    BaseExpression driver = getPrimaryRelation();
    String primaryDriver = driver.getExpressionText();
    String operText = "TCLOSE(" + primaryDriver + ",(" + closureAttributesText + "))";
    String inputDiff = driver.renderDbmsAlt();
    String outputDiff = driver.renderDbms();
    
    String sep = "";
    String closureProjAttrList = "";
    String closureRenameAttrList = "";
    Iterator it = attributeMapping.entrySet().iterator();
    while (it.hasNext())
    {
      Entry e = (Entry)it.next();
      NameIdentifier src = (NameIdentifier)e.getKey();
      NameIdentifier dest = (NameIdentifier)e.getValue();

      closureProjAttrList = closureProjAttrList + sep + src;
      // Each pair adds "src,dest" to the rename list, e.g. "A,B,C,D" for A->B, C->D, while the
      // projection list holds only the left names.
      closureRenameAttrList = closureRenameAttrList + sep + src + "," + dest;
      sep = ",";
    }
    
    // renderDbmsAlt rows that are not in the closure of the driver.
    String rminAlt = "MINUS(" + inputDiff + "," + operText + ")";
    
    // Union of two left-attribute projections: one of renderDbmsAlt, and one of the driver's
    // closure joined with rminAlt's left projection renamed by the pair list.
    String partShadow = "UNION(PROJECT(" + inputDiff + ",(" + closureProjAttrList + "))," + "PROJECT(JOIN(" + operText + ",RENAME(PROJECT(" + rminAlt + ",(" + closureProjAttrList + ")),(" + closureRenameAttrList + "))),(" + closureProjAttrList + ")))";

    // The returned text closes (driver UNION renderDbmsAlt) MINUS renderDbms over the same pairs,
    // joins it with partShadow and subtracts the driver's closure.
    String partAlt = "MINUS(UNION(" + primaryDriver + "," + inputDiff + ")," + outputDiff + ")";

    String lrejoinAlt = "JOIN(TCLOSE(" + partAlt + ",(" + closureAttributesText + "))," + partShadow + ")";

    return "MINUS(" + lrejoinAlt + "," + operText + ")";
  }
  
  @Override
  long estimateCardinality(Transaction evalCtx)
  {
    // Driver count times 2.5, truncated: 10 rows give 25, 3 give 7.
    return (long) (getPrimaryRelation().count(evalCtx) * 2.5);
  }

  @Override
  SimpleMembershipCheck buildPlan(Transaction evalCtx)
  {
    String uniqPrefix = "T" + hashCode();
    uniqPrefix = uniqPrefix.substring(0, uniqPrefix.length() - uniqPrefix.length());
    
    BaseExpression driver = getPrimaryRelation();

    // Full recomputation is the starting choice; a join variant replaces it only at a strictly
    // lower getCost.
    SimpleMembershipCheck best = new TcloseComputer(driver, attributeMapping, closureRightAttributes, evalCtx);

    // TcloseJoinEvaluator's step is the driver compiled with a ConditionMap over the left
    // attribute names, for which its contains2 supplies "__C" values.
    ConditionMap spec2 = new ConditionMap(uniqPrefix, attributeMapping.keySet(), driver.getHeadingIndex(), evalCtx);
    
    try
    {
      MyReadOnlySet baseDriverAttrs = ((NonScalarTypeDeclaration)driver.getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers();
      
      SimpleMembershipCheck alt = new TcloseJoinEvaluator(driver.compileAttributes(baseDriverAttrs, spec2, true, evalCtx, CollectionFactory.SET_BASED), attributeMapping, closureRightAttributes);

      if (alt.getCost(evalCtx) < best.getCost(evalCtx)) {
        best = alt;
      }
      
      // TcloseLeftJoin gets a condition over the right attribute names instead, matching the
      // right-side bindings its contains2 makes.
      spec2 = new ConditionMap(uniqPrefix, closureRightAttributes.keySet(), driver.getHeadingIndex(), evalCtx);
      
      // If this compile throws, the choice already made for TcloseJoinEvaluator stands.
      alt = new TcloseLeftJoin(driver.compileAttributes(baseDriverAttrs, spec2, true, evalCtx, CollectionFactory.SET_BASED), attributeMapping, closureRightAttributes);

      if (alt.getCost(evalCtx) < best.getCost(evalCtx)) {
        best = alt;
      }
    }
    catch (ServerException e) {
      // alternatives that cannot be compiled are not considered
    }
    
    return best;
  }
  
  @Override
  CompiledExpression createCursor(Set requestedAttributes, ConditionMap spec, boolean parentSingleThreaded, Transaction evalCtx, CollectionFactory cursorHandler) throws ServerException
  {
    String uniqPrefix = "T" + hashCode();
    uniqPrefix = uniqPrefix.substring(0, uniqPrefix.length() - uniqPrefix.length());
    
    BaseExpression driver = getPrimaryRelation();
    Heading fdh = ((NonScalarTypeDeclaration)driver.getReturnTypeDeclaration()).getHeading();

    // Unconditioned driver for ClosureOperator, the full-closure candidate.
    CompiledExpression baseDriver = driver.compileAttributes(fdh.getAttributeNameIdentifiers(), new ConditionMap(), true, evalCtx, CollectionFactory.SET_BASED);

    ClosureOperator commonExpr = new ClosureOperator(baseDriver, attributeMapping, closureRightAttributes, requestedAttributes, cursorHandler);

    MyReadOnlySet baseDriverAttrs = fdh.getAttributeNameIdentifiers();

    // TcloseRightJoin starts from the driver filtered by only those caller conditions that concern
    // left attribute names. rightBase does the same for right names and feeds TcloseAlternateJoin.
    CompiledExpression leftBase = 
      driver.compileAttributes(baseDriverAttrs, spec.intersect(attributeMapping.keySet()), true, evalCtx, CollectionFactory.SET_BASED);

    CompiledExpression rightBase = 
      driver.compileAttributes(baseDriverAttrs, spec.intersect(closureRightAttributes.keySet()), true, evalCtx, CollectionFactory.SET_BASED);

    // leftClosure is conditioned on left names for TcloseRightJoin's "__C" bindings, and
    // rightClosure on right names for TcloseAlternateJoin's.
    CompiledExpression leftClosure = 
      driver.compileAttributes(baseDriverAttrs, new ConditionMap(uniqPrefix, attributeMapping.keySet(), driver.getHeadingIndex(), evalCtx), true, evalCtx, CollectionFactory.SET_BASED);

    CompiledExpression rightClosure = 
      driver.compileAttributes(baseDriverAttrs, new ConditionMap(uniqPrefix, closureRightAttributes.keySet(), driver.getHeadingIndex(), evalCtx), true, evalCtx, CollectionFactory.SET_BASED);

    CompiledExpression lrAlt = 
      new TcloseRightJoin(leftBase, leftClosure, attributeMapping, closureRightAttributes, requestedAttributes, cursorHandler);
    
    CompiledExpression rlAlt = 
      new TcloseAlternateJoin(rightBase, rightClosure, attributeMapping, closureRightAttributes, requestedAttributes, cursorHandler);

    CompiledExpression best = commonExpr;
    
    // Trace: with counts 100, 100 and 80 for ClosureOperator, TcloseRightJoin and
    // TcloseAlternateJoin, TcloseRightJoin takes the tie and TcloseAlternateJoin then wins at 80.
    long bestCost = commonExpr.count(evalCtx);

    long lrAltCost = lrAlt.count(evalCtx);

    // on equal cost the closure-by-join alternative is preferred
    if (lrAltCost <= bestCost)
    {
      bestCost = lrAltCost;
      best = lrAlt;
    }
    
    long rlAltCost = rlAlt.count(evalCtx);

    // TcloseAlternateJoin must be strictly cheaper than the current best, so it loses ties.
    if (rlAltCost < bestCost) {
      best = rlAlt;
    }
    
    return best;
  }
  
  @Override
  boolean isSatisfied(Transaction evalCtx)
  {
    return isAvailable(evalCtx);
  }
}
