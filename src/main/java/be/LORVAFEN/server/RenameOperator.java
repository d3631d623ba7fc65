/*
 * Implements the RENAME relational operator over a single primary relation.
 * createInvocationDetails must run first: it parses old,new name pairs from the second argument
 * into renameMap, validates them against the primary's heading and keeps renameFromMap from the
 * result. The later methods depend on renameFromMap: lookups, cursors and order conditions use it
 * to translate requested names back into primary names. buildPlan instead hands renameMap to
 * RenamingTupleFilter for membership checks. Tuple counts come straight from the primary relation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DuplicateAttributeException;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonExistingAttributeException;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RENAMEInvocationResultDetails;
import be.LORVAFEN.typeimplementations.RENAME_RELATION;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class RenameOperator extends RelationalOperation {

  /**
   * The trimmed, bracket-stripped spec text in its original case, reused when rendering the
   * operator as text.
   */
  private String renameSpec;
  /**
   * Maps the first name of each pair to the second, both uppercased and interned; built by
   * createInvocationDetails.
   */
  private HashMap renameMap;
  /**
   * Set from the validation result; keys are the names callers ask for, values are the primary
   * relation's names they stand for, as resolveAttribute and createCursor use it.
   */
  private HashMap renameFromMap;

  RenameOperator(
    LinkedList arguments
    , NameIdentifier targetRelvarName
    , ContextChain context
    , HashMap variables
    , boolean p_remoteConsolidator
    , Transaction transaction
    , boolean p_ordered
  ) {
    super(
      RenameOperation.getInstance()
      , arguments
      , targetRelvarName
      , context
      , variables
      , p_remoteConsolidator
      , transaction
      , p_ordered
      , false
    );
  }

  /**
   * Names absent from renameFromMap are kept as they are; for example, with X mapped to A, {X, B}
   * becomes {A, B}.
   */
  private Set mapToRenamed(Set p_realAttrs) {
    Set renamedAttrs = new HashSet();

    Iterator iter = p_realAttrs.iterator();
    NameIdentifier a;
    while (iter.hasNext()) {
      a = (NameIdentifier)iter.next();
      if (renameFromMap.containsKey(a))
        renamedAttrs.add(renameFromMap.get(a));
      else
        renamedAttrs.add(a);
    }
    return renamedAttrs;
  }

  @Override
  void collectAttributes(Set p_target) {
    excludeSets(p_target);
  }

  @Override
  RelationalOperatorInvocationResultDetails createInvocationDetails(
    LinkedList arguments
    , LinkedHashSet usingNames
    , NameIdentifier targetRelvarName
    , HashMap variables
    , boolean p_refersToLocalConsolidatorScopeMember
    , Transaction transaction
    , boolean p_remoteConsolidator
    , boolean p_synchNode
  ) {
    renameMap = new HashMap();

    // Parse the comma-separated list of old,new attribute name pairs
    String renameDescription = (String)arguments.get(1);
    String remainingSpec = BracketParser.removeSuperfluousOuterBrackets(renameDescription.trim());
    renameSpec = remainingSpec;
    Heading relHeading
      = ((NonScalarTypeDeclaration)getPrimaryRelation()
      .getReturnTypeDeclaration())
      .getHeading();
    // Trace for A,X,B,Y: the first pass reads A and X and leaves B,Y; the second finds no further
    // comma, so Y ends the spec and the loop stops.
    while (remainingSpec.length() > 0) {
      int commaOne = remainingSpec.indexOf(',');
      // A missing comma (-1), or one at position 0 meaning an empty old name, rejects the whole
      // spec.
      if (commaOne < 1) throw new DbmsRuntimeException(
        191L
        , new String[]{renameDescription, remainingSpec});
      // Names are uppercased and trimmed, so case and spaces in the spec do not affect matching
      // against the heading.
      String oldName = remainingSpec.substring(0, commaOne).toUpperCase().trim().intern();
      String rest = remainingSpec.substring(commaOne + 1);
      int commaTwo = rest.indexOf(',');
      String newName;
      if (commaTwo < 1) {
        newName = rest.toUpperCase().trim().intern();
        remainingSpec = "";
      }
      else {
        // A second comma: more pairs follow
        newName = rest.substring(0, commaTwo).toUpperCase().trim().intern();
        remainingSpec = rest.substring(commaTwo + 1);
      }
      // Each old name may be renamed only once
      NameIdentifier i1 = NameIdentifier.get(oldName);
      // A repeated old name raises DbmsRuntimeException rather than overwriting the earlier pair.
      if (!renameMap.containsKey(i1))
        renameMap.put(i1, NameIdentifier.get(newName));
      else
        throw new DbmsRuntimeException(
          190L
          , new String[]{oldName, getOperator().getName()}
        );
    }
    try {
//CHECK ONE-TO-ONE MAPPING
      RENAMEInvocationResultDetails assertion = RENAME_RELATION
        .validateExpressionDetails(
          relHeading
          , renameMap
          , getPrimaryRelation().renderText(transaction)
          , getPrimaryRelation().getKeyDefs(transaction)
        );
      // renameFromMap is set only when validation passes; the catch blocks below turn each
      // validation failure into a DbmsRuntimeException.
      renameFromMap = assertion.getRenameToFromMap();
      return assertion;
    }
    catch (NonExistingAttributeException e) {
      throw new DbmsRuntimeException(
        248L
        , new String[]{e.getMessage(), relHeading.toString()}
        , e
      );
    }
    catch (DuplicateAttributeException e) {
      throw new DbmsRuntimeException(
        186L
        , new String[]{e.getMessage(), getOperator().getName()}
        , e
      );
    }
  }

  @Override
  boolean hasLiteralOperands() {
    return true;
  }

  //For this operator hasNonDeterministicExpressions = false
  @Override
  boolean hasNonDeterministicExpressions() {
    return false;
  }

  /**
   * populateBuffers, fillBuffers and bindBuffers forward to the primary relation, and fillMap
   * forwards to applyToMap.
   */
  @Override
  void populateBuffers(HashMap p_cs, boolean a) {
    getPrimaryRelation().setRelVarAccess(p_cs, true);
  }

  @Override
  void fillBuffers(HashMap p_params) {
    getPrimaryRelation().resolveVariables(p_params);
  }

  @Override
  void fillMap(Map p_params) {
    applyToMap(p_params);
  }


  @Override
  void bindBuffers(HashMap p_cs) {
    getPrimaryRelation().prepareRelVars(p_cs);
  }


  @Override
  FrequencySample resolveAttribute(
    NameIdentifier p_attrName
    , Transaction p_ec
  ) throws NotFoundException {
    // A renamed name is looked up under the primary name it stands for; any other name is passed
    // through unchanged.
    if (renameFromMap.containsKey(p_attrName))
      return getPrimaryRelation().lookupRelation(
        (NameIdentifier)renameFromMap.get(p_attrName)
        , p_ec
      );
    else
      return getPrimaryRelation().lookupRelation(p_attrName, p_ec);
  }

  @Override
  String getFirstOperandText() throws UnknownAttributeException {
    // With a primary rendered as R and spec a,x this yields RENAME(R,(a,x)); the second-operand
    // version differs only in using renderDbmsAlt.
    return new StringBuilder("RENAME(")
      .append(getPrimaryRelation().renderDbms())
      .append(',')
      .append('(')
      .append(renameSpec)
      .append(')')
      .append(')')
      .toString();
  }

  @Override
  String getSecondOperandText() throws UnknownAttributeException {
    return new StringBuilder("RENAME(")
      .append(getPrimaryRelation().renderDbmsAlt())
      .append(',')
      .append('(')
      .append(renameSpec)
      .append(')')
      .append(')')
      .toString();
  }

  @Override
  long estimateCardinality(
    Transaction p_ec
  ) {
    // Renaming attributes does not change the number of tuples, so the primary's count serves as
    // the estimate.
    return getPrimaryRelation().count(p_ec);
  }

  @Override
  SimpleMembershipCheck buildPlan(
    Transaction p_ec
  ) {
    BaseExpression relPart = getPrimaryRelation();

    // RenamingTupleFilter receives renameMap, not renameFromMap, together with the primary
    // heading, and checks tuples against the primary's cursor.
    return new RenamingTupleFilter(
      renameMap
      , relPart.openCursor(p_ec)
      , ((NonScalarTypeDeclaration)relPart.getReturnTypeDeclaration())
      .getHeading()
    );
  }

  @Override
  CompiledExpression createCursor(
    Set p_neededRealAttributes
    , ConditionMap p_orderSpec
    , boolean p_orderSpecCalledForReference
    , Transaction p_ec
    , CollectionFactory p_evaluator
  ) throws ServerException {
    // The primary relation knows only its own names, so the needed attributes are translated
    // before compiling.
    Set renamedNeededAttributes = mapToRenamed(p_neededRealAttributes);

    ConditionMap renamedOrderSpec = new ConditionMap();
    NameIdentifier resultAttribute;
    Iterator cps
      = p_orderSpec.getConditions().entrySet().iterator();
    Map.Entry cp;
    Iterator cs;
    LinkedList cl;
    while (cps.hasNext()) {
      cp = (Map.Entry)cps.next();
      resultAttribute = (NameIdentifier)cp.getKey();
      cl = (LinkedList)cp.getValue();
      cs = cl.iterator();
      while (cs.hasNext()) {
        // Each condition is rewritten by substitute to refer to the primary attribute that the
        // result name stands for, indexed by the primary's heading.
        renamedOrderSpec.addCondition(
          ((Constraint)cs.next())
          .substitute(
            new AttributeExpression(
              renameFromMap.containsKey(resultAttribute)
              ? ((NameIdentifier)renameFromMap.get(resultAttribute)).getString()
              : resultAttribute.getString()
              , getPrimaryRelation().getHeadingIndex()
              , p_ec
            )
          )
          , p_ec
        );
      }
    }

    CompiledExpression result = getPrimaryRelation().compileAttributes(
      renamedNeededAttributes
      , renamedOrderSpec
      , p_orderSpecCalledForReference
      , p_ec
      , p_evaluator
    );
    // With an empty intersection the primary's compiled result is returned as is; otherwise
    // RenameResultOperator relabels its tuples.
    Map primaryRenamings
      = MyMap.intersect(renameFromMap, p_neededRealAttributes);
    if (primaryRenamings.size() < 1)
      return result;
    else
      return new RenameResultOperator(
        result
        , primaryRenamings
        , p_neededRealAttributes
        , p_evaluator
      );
  }

  @Override
  boolean isSatisfied(
    Transaction p_ec
  ) {
    return isAvailable(p_ec);
  }

}
