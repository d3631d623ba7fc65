/*
 * Implements an EXTEND relational operation. createInvocationDetails parses the second argument
 * into named extension expressions and derives the result heading by adding their types to the
 * primary relation's heading. It also records flags that the other methods read. The operation is
 * then served in three ways: as operand texts (rewritten with SEMIJOIN or JOIN when an expression
 * can use the relation's heading index), as a membership plan through ExtendTupleFilter, and as a
 * projected cursor through ExtendedTupleCollection. These later methods rely on the fields that
 * createInvocationDetails sets.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.EXTENDInvocationResultDetails;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class ExtendOperator extends RelationalOperation {
    private boolean allLiteral;
    /**
     * Set when at least one extension expression can use the primary relation's heading index; it
     * switches the rendering and buffer handling to the semijoin forms.
     */
    private boolean needsSemijoin;
    private boolean hasVolatileExpressions;
    private HashMap extensionExpressions;
    private Heading resultHeading;
    private String extensionText;
    /**
     * Set when at least one extension expression reports canEvaluateWith for the transaction;
     * isSatisfied then accepts the operation.
     */
    private boolean dependsOnOuter;

    ExtendOperator(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isParameter,
                        Transaction transaction, boolean relVarExistenceVerified) {
        super(ExtendFactory.getInstance(), arguments, targetRelvarName, context, variables, isParameter, transaction, relVarExistenceVerified, false);
    }

    /**
     * This throws UnknownAttributeException naming the first expression whose isNonDeterministic() is
     * true. Both operand texts call it before rendering.
     */
    private void verifyExpressions() throws UnknownAttributeException {
        for (Iterator iter = extensionExpressions.values().iterator(); iter.hasNext(); ) {
            BaseExpression be = (BaseExpression)iter.next();
            if (be.isNonDeterministic())
                throw new UnknownAttributeException(be.getExpressionText());
        }
    }

    @Override
    void collectAttributes(Set s) {
        // The relvar names referenced inside the extension expressions are added after
        // excludeSets, so they count as dependencies too.
        excludeSets(s);
        for (Iterator iter = extensionExpressions.values().iterator(); iter.hasNext(); ) {
            BaseExpression be = (BaseExpression)iter.next();
            be.collectRelVarNames(s);
        }
    }

    @Override
    RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames,
            NameIdentifier targetRelvarName, HashMap variables, boolean isParameter, Transaction transaction, boolean relVarExistenceVerified,
            boolean supportSubSelects) {
        extensionExpressions = new HashMap();
        BaseExpression relationExpression = this.getPrimaryRelation();
        NonScalarTypeDeclaration nstd = (NonScalarTypeDeclaration)relationExpression.getReturnTypeDeclaration();
        Heading heading = nstd.getHeading();
        // Argument 1 holds the extension list; it is trimmed and stripped of superfluous outer
        // brackets before parsing.
        extensionText = BracketParser.removeSuperfluousOuterBrackets( ((String)arguments.get(1)).trim() );
        HashMap outerExpressions;
        try {
            // Bracket and escape errors all map to error 300 quoting the text. A repeated
            // extension name maps to error 186, naming the duplicate and this operator.
            outerExpressions = BracketParser.createHashMapWithMandatoryValuesFromEscaped(extensionText);
        }
        catch (NoClosingBracketException e) {
            throw new DbmsRuntimeException(300L, new String[]{extensionText}, e);
        }
        catch (InvalidEscapedCharacterException e) {
            throw new DbmsRuntimeException(300L, new String[]{extensionText}, e);
        }
        catch (MissingEscapedCharacterException e) {
            throw new DbmsRuntimeException(300L, new String[]{extensionText}, e);
        }
        catch (DuplicateNameException e) {
            throw new DbmsRuntimeException(186L, new String[]{e.getName(), this.getOperator().getName()});
        }
        catch (NoValueCorrespondingToNameException e) {
            throw new DbmsRuntimeException(300L, new String[]{extensionText}, e);
        }

        // The flags are reset before accumulating over the expressions. allLiteral starts true, so
        // an empty extension list counts as literal.
        hasVolatileExpressions = false;
        needsSemijoin = false;
        allLiteral = true;
        dependsOnOuter = false;

        for (Iterator iter=outerExpressions.entrySet().iterator(); iter.hasNext();) {
            Map.Entry outerEntry = (Map.Entry)iter.next();
            // Each expression is parsed in a context chained onto this operator's context and the
            // primary relation's heading index, so it can refer to that relation's attributes.
            BaseExpression be = BaseExpression.fromText(((String)outerEntry.getValue()).trim(), targetRelvarName,
                        new ContextChain(this.getContext(), relationExpression.getHeadingIndex()), variables, isParameter, transaction, relVarExistenceVerified);
            NameIdentifier extensionID = NameIdentifier.get(((String)outerEntry.getKey()).intern());
            extensionExpressions.put(extensionID, be);
            hasVolatileExpressions |= be.isNonDeterministic();
            needsSemijoin |= be.canUseIndex(relationExpression.getHeadingIndex());
            allLiteral = allLiteral && be.isLiteral();
            dependsOnOuter |= be.canEvaluateWith(transaction);
        }

        // The heading's mapping is copied, so adding extension attributes leaves the source
        // heading unchanged.
        Map resultMap = new HashMap((heading).getAttributeIdentifiersMapping());

        for (Iterator iter = extensionExpressions.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry extension = (Map.Entry)iter.next();
            NameIdentifier extensionAttributeName = (NameIdentifier)extension.getKey();
            BaseExpression extensionExpression = (BaseExpression)extension.getValue();
            // A non-null previous value means the name already exists in the source heading. For
            // example, extending a relation that has attribute A with a new A fails with error
            // 516.
            Object r = resultMap.put(extensionAttributeName, extensionExpression.getReturnTypeDeclaration());
            if (r != null)
                throw new DbmsRuntimeException(516L, new String[] {extensionAttributeName.getString(), extensionText});
        }

        resultHeading = new Heading(resultMap, false);

        return new EXTENDInvocationResultDetails(resultHeading, relationExpression.renderText(transaction), relationExpression.getKeyDefs(transaction));
    }

    @Override
    boolean hasLiteralOperands() {
        return allLiteral;
    }

    @Override
    boolean hasNonDeterministicExpressions() {
        return this.hasVolatileExpressions;
    }

    @Override
    void populateBuffers(HashMap map, boolean checkingPredicate) {
        // Variables are resolved here only in semijoin mode, while relvar access is always
        // enabled; fillBuffers does the reverse.
        if (needsSemijoin) {
            BaseExpression relationExpression = this.getPrimaryRelation();
            relationExpression.resolveVariables(map);
        }
        this.getPrimaryRelation().setRelVarAccess(map, true);
    }

    @Override
    void fillBuffers(HashMap map) {
        if (needsSemijoin)
            this.getPrimaryRelation().setRelVarAccess(map, true);
        this.getPrimaryRelation().resolveVariables(map);
    }

    @Override
    void fillMap(Map localMap) {
        this.applyToMap(localMap);
        for (Iterator iter = extensionExpressions.values().iterator(); iter.hasNext(); ) {
            BaseExpression be = (BaseExpression)iter.next();
            be.bindParameters(localMap);
        }
    }

    @Override
    void bindBuffers(HashMap map) {
        this.getPrimaryRelation().prepareRelVars(map);
    }

    @Override
    FrequencySample resolveAttribute(NameIdentifier attID, Transaction tx) throws NotFoundException {
        // Extension attributes have no sample in the source relation, so they report
        // NotFoundException; every other attribute is looked up in the primary relation.
        if (this.extensionExpressions.containsKey(attID))
            throw new NotFoundException();
        else
            return this.getPrimaryRelation().lookupRelation(attID, tx);
    }

    @Override
    String getFirstOperandText() throws UnknownAttributeException {
        // In semijoin mode, with R the renderDbms text, O the renderDbmsAlt text, E the expression
        // text and K the non-interval attributes, the result is MINUS(EXTEND(SEMIJOIN(E,
        // PROJECT(UNION(O,R),(K))), ext), EXTEND(UNION(MINUS(E,R),O), ext)). Otherwise it is
        // EXTEND(R, ext).
        this.verifyExpressions();
        BaseExpression relationExpression = this.getPrimaryRelation();
        String r = relationExpression.renderDbms();
        if (this.needsSemijoin) {
            NonScalarTypeDeclaration nstd = (NonScalarTypeDeclaration)relationExpression.getReturnTypeDeclaration();
            Heading heading = nstd.getHeading();
            String attributeNamesWithoutIntervals =
                NameIdentifier.asCSV(heading.getAllNonIntervalTypedAttributeNameIdentifiers());
            String otherRs = relationExpression.renderDbmsAlt();
            String upperRs = "PROJECT(UNION("+otherRs+","+r+"),("+attributeNamesWithoutIntervals+"))";
            String outer1 = "SEMIJOIN("+relationExpression.getExpressionText()+","+upperRs+")";
            String a = "EXTEND("+outer1+","+extensionText+")"; // EXTEND(outer1,extensions)
            String outer2 = "UNION(MINUS("+relationExpression.getExpressionText()+","+r+"),"+otherRs+")"; // [ ( outer - r ) union otherRs ]
              String b = "EXTEND("+outer2+","+extensionText+")"; // EXTEND(outer2,extensions)
              return "MINUS("+a+","+b+")";
        }
        return "EXTEND("+r+","+extensionText+")";
    }

    @Override
    String getSecondOperandText() throws UnknownAttributeException {
        this.verifyExpressions();
        BaseExpression relationExpression = this.getPrimaryRelation();
        // Mirrors getFirstOperandText with the roles of renderDbms and renderDbmsAlt swapped, and
        // uses JOIN instead of SEMIJOIN for the subquery.
        String r = this.getPrimaryRelation().renderDbmsAlt();
        if (this.needsSemijoin) {
            NonScalarTypeDeclaration nstd = (NonScalarTypeDeclaration)relationExpression.getReturnTypeDeclaration();
            Heading heading = nstd.getHeading();
            String attributeNamesWithoutIntervals = NameIdentifier.asCSV(heading.getAllNonIntervalTypedAttributeNameIdentifiers());
            String otherRs = relationExpression.renderDbms();
            String upperRs = "PROJECT(UNION("+r+","+otherRs+"),("+attributeNamesWithoutIntervals+"))";
            String subQuery = "JOIN("+relationExpression.getExpressionText()+","+upperRs+")";
            String r2 = "UNION(MINUS("+subQuery+","+otherRs+"),"+r+")"; // (subQuery - otherRs) union r
            r2 = "EXTEND("+r2+","+extensionText+")";
            String r3 = "EXTEND("+subQuery+","+extensionText+")";
            r2 = "MINUS("+r2+","+r3+")";
            return r2;
        }
        return "EXTEND("+r+","+extensionText+")";
    }

    @Override
    long estimateCardinality(Transaction tx) {
        // Extending adds attributes but not tuples, so the estimate is the primary relation's
        // count.
        return this.getPrimaryRelation().count(tx);
    }

    @Override
    SimpleMembershipCheck buildPlan(Transaction tx) {
        // Every extension expression is compiled and paired with its attribute name, then wrapped
        // around a cursor over the primary relation.
        HashMap extensionMap = new HashMap();
        for (Iterator iter = extensionExpressions.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry extension = (Map.Entry)iter.next();
            NameIdentifier extensionAttributeName = (NameIdentifier)extension.getKey();
            BaseExpression extensionExpression = (BaseExpression)extension.getValue();
            extensionMap.put(extensionAttributeName, extensionExpression.compileValue(tx));
        }
        return new ExtendTupleFilter(extensionMap, resultHeading, this.getPrimaryRelation().openCursor(tx), this.getPrimaryRelation().getHeadingIndex());
    }

    @Override
    CompiledExpression createCursor(Set projectionHeading, ConditionMap cm, boolean sortOrder, Transaction tx, CollectionFactory collector)
                throws ServerException {
        BaseExpression relationExpression = this.getPrimaryRelation();
        // Conditions on extension attributes are dropped because the source relation does not have
        // them, and only extensions in the projection are compiled.
        ConditionMap cm2 = cm.minus(extensionExpressions.keySet());
        Map extensions = MyMap.intersect(extensionExpressions, projectionHeading);
        HashMap extensionMap = new HashMap();
        for (Iterator iter = extensions.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry extension = (Map.Entry)iter.next();
            NameIdentifier extensionAttributeName = (NameIdentifier)extension.getKey();
            BaseExpression extensionExpression = (BaseExpression)extension.getValue();
            extensionMap.put(extensionAttributeName, extensionExpression.compileValue(tx));
        }

        HashSet projectionAttributeNameSet = new HashSet();
        for (Iterator iter = extensions.values().iterator(); iter.hasNext();) {
            BaseExpression be = (BaseExpression)iter.next();
            // The source attributes used by the projected extension expressions must be fetched
            // even when they are not projected themselves.
            be.addToIndex(relationExpression.getHeadingIndex(), projectionAttributeNameSet);
        }

        NonScalarTypeDeclaration nstd = (NonScalarTypeDeclaration)relationExpression.getReturnTypeDeclaration();
        // The projected attributes that exist in the source heading are fetched as well.
        projectionAttributeNameSet.addAll(new Heading(MyMap.intersect(nstd.getHeading().getAttributeIdentifiersMapping(), projectionHeading), false)
                .getAttributeNameIdentifiers());

        CompiledExpression relationCursor = relationExpression.compileAttributes(projectionAttributeNameSet, cm2, sortOrder, tx, collector);
        // When no extension is projected, the source cursor is returned unwrapped.
        if (extensionMap.size()>0) {
            return new ExtendedTupleCollection(relationCursor, extensionMap, resultHeading, collector, projectionHeading, this.getPrimaryRelation().getHeadingIndex());
        }
        else
            return relationCursor;
    }

    @Override
    boolean isSatisfied(Transaction tx) {
        // Also true when an extension depends on the transaction, even if the operation itself is
        // not available.
        if (this.isAvailable(tx))
            return true;
        else if (this.dependsOnOuter)
            return true;
        else
            return false;
    }
}
