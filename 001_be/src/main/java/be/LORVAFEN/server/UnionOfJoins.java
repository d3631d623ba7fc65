/*
 * Joins a left relation operator, held by the base expression, with a right operator parsed from
 * the predicate text, and estimates its cost and attribute statistics for planning. createRelation
 * sorts the attributes the two headings have in common into relation-typed (shared) and other
 * (differing) sets, merges the headings and builds argument hints. It must run first, because
 * later methods read these sets. The cost and attribute estimates depend on two independence flags
 * computed once and on maxCardinality. createEvaluation builds a plain join and two dependent
 * joins and returns whichever reports the lowest cardinality.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/*
 * Join of two relation expressions, with estimates that depend on whether
 * both sides are independent of the attributes they have in common.
 */
final class UnionOfJoins
   extends Expression
{
   /**
    * Set by the first updateIndependence call; after that the flags are never recomputed.
    */
   private boolean initialized = false;
   /**
    * Holds the common attribute names whose right-side attribute is relation-typed;
    * differingAttributes holds the other common names. Both are filled in createRelation.
    */
   private Set sharedAttributes;
   private Heading2 joinedHeading;
   private boolean leftIndependent;
   private boolean rightIndependent;
   /**
    * Divisor for join-size estimates. It starts at 1 and only grows through Math.max, so it never
    * drops to zero.
    */
   private long maxCardinality = 1;
   private Set differingAttributes;

   UnionOfJoins(
      String                expressionPrefix,
      String                predicate,
      Transaction           serverState,
      Scope                 context,
      IntersectableHashMap  reservedRelvars,
      StringInterner        stringInterner,
      boolean               sessionSpecific)
   {
      super(
         expressionPrefix,
         predicate,
         serverState,
         JoinHelper.getInstance(),
         context,
         reservedRelvars,
         stringInterner,
         sessionSpecific);
   } // constructor
   
   private void updateIndependence()
   {
      if (!initialized)
      {
         leftIndependent  = true;
         rightIndependent = true;
      }
      // The flags are narrowed only on the first call, and only when no common attribute is
      // relation-typed. A side loses independence when one of its attribute name sets lies wholly
      // within differingAttributes. For example, with differing {a,b} and left sets [{a},{c,d}],
      // the set {a} qualifies, so leftIndependent becomes false. An empty name set also qualifies,
      // since containsAll of an empty set is true.
      if (sharedAttributes.size() == 0 && !initialized)
      {
         for (AttributeNameSet nameSet : (LinkedList<AttributeNameSet>)getLeftPart().getAttributeList())
         {
            if (differingAttributes.containsAll(nameSet.getAttributeNames()))
            {
               leftIndependent = false;
            }
         }
         for (AttributeNameSet nameSet : (LinkedList<AttributeNameSet>)getRightPart().getAttributeList())
         {
            if (differingAttributes.containsAll(nameSet.getAttributeNames()))
            {
               rightIndependent = false;
            }
         }
      }
      initialized = true;
   } // updateIndependence
   
   private void updateMaxCardinality()
   {
      Iterator differingAttributesI = differingAttributes.iterator();
      while (differingAttributesI.hasNext())
      {
         String attName = (String)differingAttributesI.next();
         try
         {
            // An attribute missing from either side is skipped through the empty catch. For counts
            // 10 and 40 the estimate rises to 40 unless it is already higher; repeated calls never
            // lower it.
            Relation2 leftAttR  = getLeftPart().findAttribute(attName);
            Relation2 rightAttR = getRightPart().findAttribute(attName);
            maxCardinality = Math.max(maxCardinality,
                                      Math.max(leftAttR.getCount(),
                                               rightAttR.getCount()));
         }
         catch (final NotFoundException ex)
         {
         }
      }
   } // updateMaxCardinality
   

   @Override
   void collectTargets(Set names)
   {
      removeNames(names);
   } // collectTargets

   
   @Override
   PredicateInfo createRelation(
      String               predicate,
      Transaction          serverState,
      IntersectableHashMap params,
      StringInterner       stringInterner,
      boolean              sessionSpecific)
   {
      // Fresh sets are made on each call, so a repeated createRelation classifies the attributes
      // from scratch.
      sharedAttributes    = new HashSet();
      differingAttributes = new HashSet();
      setRightPart((RelationOperator)Expression3.parseExpression(
         predicate,
         serverState,
         getContext(),
         params,
         stringInterner,
         sessionSpecific));
      RelationOperator left = getLeftPart(), right = getRightPart();
      Heading2 leftHeading = left.getHeading(), rightHeading = right.getHeading();
      // Walks only those names of the left heading that also occur in the right heading. Each name
      // is converted through the value factory and stored in its escaped external form.
      for (Iterator iterator =
            leftHeading.subHeadingIncluding(rightHeading.keySet()).keySet().iterator();
            iterator.hasNext();)
      {
         TypedValue tv = ServerEngine.valueFactory.getValue((String)iterator.next());
         if (rightHeading.getAttributeFor(tv).isRelationType())
         {
            sharedAttributes.add(tv.getEscapedExternalRepresentation());
         }
         else
         {
            differingAttributes.add(tv.getEscapedExternalRepresentation());
         }
      }
      try
      {
         joinedHeading = leftHeading.mergeHeading(rightHeading);
      }
      catch (NotFoundException ex)
      {
         // A failed heading merge becomes error 194, carrying the lookup message.
         throw new DbmsRuntimeException(194L, new String[]{ex.getMessage()});
      }
      HashMap argumentHints = new HashMap();
      int index = 0;
      for (Iterator leftI = left.getAttributeList().iterator(); leftI.hasNext();)
      {
         AttributeNameSet leftArguments = (AttributeNameSet)leftI.next();
         Set leftAttributes = leftArguments.getAttributeNames();
         // Every left name set is paired with every right name set. Each pair's union keeps a
         // differing attribute only when both sets of the pair contain it. Example: with differing
         // {a,z}, left {a,x} and right {y}, the union {a,x,y} loses a and gives {x,y}.
         for (Iterator rightI = right.getAttributeList().iterator(); rightI.hasNext();)
         {
            AttributeNameSet rightArguments = (AttributeNameSet)rightI.next();
            Set rightAttributes = rightArguments.getAttributeNames();
            Set attributes = new HashSet();
            attributes.addAll(leftAttributes);
            attributes.addAll(rightAttributes);
            Iterator differingAttributesI = differingAttributes.iterator();
            while (differingAttributesI.hasNext())
            {
               String attName = (String)differingAttributesI.next();
               if (leftAttributes .contains(attName) &&
                   rightAttributes.contains(attName))
               {
                  continue;
               }
               attributes.remove(attName);
            }
            // Earlier hints whose attribute sets contain the new set are dropped before it is
            // added, so a hint for {x,y,w} gives way to a later {x,y}. Indexes keep counting
            // across pairs, so the surviving hints can have gaps in their numbering.
            Iterator existingNameSetsI = argumentHints.keySet().iterator();
            while (existingNameSetsI.hasNext())
            {
               Set existingNameNames = (Set)existingNameSetsI.next();
               if (existingNameNames.containsAll(attributes))
               {
                  existingNameSetsI.remove();
               }
            }
            argumentHints.put(attributes, new Argument(index++, attributes));
         }
      }
      LinkedList arguments = new LinkedList();
      // Argument order follows HashMap iteration, not the index numbering.
      Iterator argumentHintsI = argumentHints.values().iterator();
      while (argumentHintsI.hasNext())
      {
         arguments.addLast(argumentHintsI.next());
      }
      return new PredicateInfo(
                    joinedHeading,
                    left.getPredicate() +
                    Messages.getString("JOIN.PredicateConjunctive") +
                    right.getPredicate(),
                    arguments);
   } // createRelation
      
   @Override
   boolean isCacheable()
   {
      return true;
   } // isCacheable

   @Override
   boolean isSatisfiable()
   {
      return false;
   } // isSatisfiable

   @Override
   void fillMap(HashMap duplicateDetector, boolean deep)
   {
      // The left side is visited only for a deep fill, while the right side is always filled
      // deeply.
      if (deep)
      {
         getLeftPart().fillMap(duplicateDetector, true);
      }
      getRightPart().fillMap(duplicateDetector, true);
   } // fillMap

   @Override
   void fillMapDefault(HashMap result)
   {
      getLeftPart().fillMapDefault(result);
      getRightPart().fillMapDefault(result);
   } // fillMapDefault

   @Override
   void fillGenericMap(Map genericMap)
   {
      collectValues(genericMap);
   } // fillGenericMap

   @Override
   void fillKeys(HashMap duplicateDetector)
   {
      getLeftPart().fillKeys(duplicateDetector);
      getRightPart().fillKeys(duplicateDetector);
   } // fillKeys

   @Override
   Relation2 lookupAttribute(String attributeName)
      throws NotFoundException
   {
      long leftRows  = getLeftPart().getRowCount();
      long rightRows = getRightPart().getRowCount();
      updateIndependence();
      // When both sides are independent, the attribute is taken from the left if its heading has
      // it, falling back to the right if the left lookup fails, and its frequency and average are
      // scaled by the estimated join size. Otherwise the statistics come unscaled from the
      // independent side. If neither side is independent, they come from the side with fewer rows,
      // and from the right side on a tie.
      if (leftIndependent && rightIndependent)
      {
         Relation2 attR;
         if (getLeftPart().getHeading().containsKey(attributeName))
         {
            try
            {
               attR = getLeftPart().findAttribute(attributeName);
            }
            catch(NotFoundException e)
            {
               if(getRightPart().getHeading().containsKey(attributeName))
               {
                  attR = getRightPart().findAttribute(attributeName);
               }
               else
               {
                  throw new NotFoundException();
               }
            }
         }
         else if (getRightPart().getHeading().containsKey(attributeName))
         {
            attR = getRightPart().findAttribute(attributeName);
         }
         else
         {
            throw new NotFoundException();
         }
         long count = attR.getCount();
         double freq = attR.getFrequency();
         double avg  = attR.getAverage();
         // Scale by the estimated size of the join
         double multiplier = (getLeftPart().getRowCount() * getRightPart().getRowCount())
                        / maxCardinality;
         // The product and the division use integer long arithmetic before conversion to double.
         // For example, 100 and 30 rows with maxCardinality 7 give 3000 / 7 = 428, not 428.57.
         return new Relation2(count, freq*multiplier, avg*multiplier);
      }
      else if(leftIndependent)
      {
         return getLeftPart().findAttribute(attributeName);
      }
      else if(rightIndependent)
      {
         return getRightPart().findAttribute(attributeName);
      }
      else if(leftRows < rightRows)
      {
         return getLeftPart().findAttribute(attributeName);
      }
      else
      {
         return getRightPart().findAttribute(attributeName);
      }
   } // lookupAttribute
   

   @Override
   String describe()
   {
      String left   = getLeftPart().getSchemaName();
      String right  = getRightPart().getSchemaName();
      // Names each side by its schema name joined with the other side's expression text, as in
      // UNION(JOIN(L,rtext),JOIN(R,ltext)).
      return new StringBuilder("UNION(JOIN(").
         append(left).
         append(",").
         append(getRightPart().getExpressionText()).
         append("),JOIN(").
         append(right).
         append(",").
         append(getLeftPart().getExpressionText()).
         append("))").toString();
   } // describe


   @Override
   String getExpressionKind()
   {
      String left   = getLeftPart().getSourceName();
      String right  = getRightPart().getSourceName();
      String nLeft  = getLeftPart().getSchemaName();
      String nRight = getRightPart().getSchemaName();
      // Spells out three joins: the two sources together, and each source with the other side's
      // expression text minus that side's schema name.
      return new StringBuilder("UNION(JOIN(").
         append(left).
         append(",").
         append(right).
         append("),JOIN(").
         append(left).
         append(",MINUS(").
         append(getRightPart().getExpressionText()).
         append(",").
         append(nRight).
         append(")),JOIN(").
         append(right).
         append(",MINUS(").
         append(getLeftPart().getExpressionText()).
         append(",").
         append(nLeft).
         append(")))").toString();
   } // getExpressionKind

   
   @Override
   long getCost()
   {
      long leftRows  = getLeftPart().getRowCount();
      long rightRows = getRightPart().getRowCount();
      updateIndependence();
      if (leftIndependent && rightIndependent)
      {
         // Example: 1000 and 1000 rows with maxCardinality 10 give 100000, and larger estimates
         // are capped at Integer.MAX_VALUE. Otherwise the cost is the independent side's row
         // count, or the smaller of the two counts when neither side is independent.
         return Math.min(
            (long)Integer.MAX_VALUE,
            (  (leftRows * rightRows)
             / maxCardinality));
      }
      else if(leftIndependent)
      {
         return leftRows;
      }
      else if(rightIndependent)
      {
         return rightRows;
      }
      else
      {
         return Math.min(leftRows, rightRows);
      }
   } // getCost

   
   @Override
   Filter createChecker(Transaction serverState)
   {
      RelationOperator left = getLeftPart(), right = getRightPart();
      // Builds an AND filter from each side's selection and passes both headings.
      return new AndFilter(left.buildSelection(serverState),
                         right.buildSelection(serverState),
                         left.getHeading(),
                         right.getHeading());
   } // createChecker


   @Override
   Operator2 createEvaluation(
      Set                  attributeNames,
      AnalysisContext      context,
      boolean              countingOnly,
      Transaction          serverState,
      RelationFactory      factory)
         throws ConstraintViolationException2
   {
      RelationOperator left = getLeftPart();
      Heading2 leftHeading = left.getHeading();
      RelationOperator right = getRightPart();
      Heading2 rightHeading = right.getHeading();
      Set leftNames = new HashSet();
      Set rightNames = new HashSet();
      // Each side is asked for all common attributes as well as the requested attributes it owns,
      // so the join columns are produced even when they were not requested.
      leftNames.addAll(sharedAttributes);
      leftNames.addAll(differingAttributes);
      leftNames.addAll(leftHeading.intersect(attributeNames).keySet());
      rightNames.addAll(sharedAttributes);
      rightNames.addAll(differingAttributes);
      rightNames.addAll(rightHeading.intersect(attributeNames).keySet());
      // The analysis context is narrowed to each side's own heading before that side's operator is
      // built.
      AnalysisContext leftContext = context.intersectWith(leftHeading.keySet());
      AnalysisContext rightContext = context.intersectWith(rightHeading.keySet());
      Operator2 leftOp = left.createOperator(leftNames, leftContext, countingOnly, serverState, factory);
      Operator2 rightOp = right.createOperator(rightNames, rightContext, countingOnly, serverState, factory);
      updateIndependence();
      if (leftIndependent && rightIndependent)
      {
         // maxCardinality is refreshed only when both sides are independent, which is the same
         // case in which it feeds the estimates.
         updateMaxCardinality();
      }
      // Pick the cheapest of a plain join and the two dependent joins
      Operator2 best = new JoinedRelation(
         leftOp,
         rightOp,
         joinedHeading,
         differingAttributes,
         sharedAttributes,
         attributeNames,
         factory);
      long bestCardinality = best.getCardinality();
      long cardinality;
      // A dependent context covers the differing attributes over a side's view, united with that
      // side's narrowed context. Both dependent operators are built whichever candidate wins.
      AnalysisContext leftDependentContext = (new AnalysisContext(
                                                differingAttributes,
                                                left.getView(),
                                                serverState)).union(leftContext, serverState);
      AnalysisContext rightDependentContext = (new AnalysisContext(
                                                 differingAttributes,
                                                 right.getView(),
                                                 serverState)).union(rightContext, serverState);
      Operator2 leftDependentOp;
      Operator2 rightDependentOp;
      leftDependentOp  = getLeftPart().createOperator(
                             leftNames,
                             leftDependentContext,
                             countingOnly,
                             serverState,
                             factory);
      rightDependentOp = getRightPart().createOperator(
                             rightNames,
                             rightDependentContext,
                             countingOnly,
                             serverState,
                             factory);
      // The first candidate pairs the right side and its plain operator with the left dependent
      // operator; the second candidate reverses the roles.
      DependentJoinOperator dependentJoin = new DependentJoinOperator(
                                                right,
                                                rightOp,
                                                leftDependentOp,
                                                leftDependentContext,
                                                differingAttributes,
                                                sharedAttributes,
                                                joinedHeading,
                                                attributeNames,
                                                factory);
      cardinality = dependentJoin.getCardinality();
      // The strict comparison keeps the earlier candidate on ties, so the plain join is preferred
      // when cardinalities are equal.
      if (cardinality < bestCardinality)
      {
         best            = dependentJoin;
         bestCardinality = cardinality;
      }
      dependentJoin = new DependentJoinOperator(
                         left,
                         leftOp,
                         rightDependentOp,
                         rightDependentContext,
                         differingAttributes,
                         sharedAttributes,
                         joinedHeading,
                         attributeNames,
                         factory);
      cardinality = dependentJoin.getCardinality();
      if (cardinality < bestCardinality)
      {
         best = dependentJoin;
         bestCardinality = cardinality;
      }
      return best;
   } // createEvaluation

} // UnionOfJoins
