/*
 * Plans the intersection of two relational expressions. createRelation parses the right operand,
 * combines the two headings into intersectHeading, builds the conjunctive predicate text and
 * derives the argument sets. createRelation must run before createEvaluation, which reads that
 * heading. createEvaluation builds ordered child operators over the combined heading and picks the
 * cheapest of three candidate plans by estimated cardinality. The other overrides pass map filling
 * and key binding to both operands, and estimate cost from the smaller operand.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class IntersectOperation2
    extends Expression
{
    /**
     * Combined heading of both operands; it is null until createRelation has run.
     */
    private Heading2 intersectHeading;

    @Override
    void collectTargets(Set names)
    {
        // Names are passed to removeNames rather than gathered from either operand.
        removeNames(names);
    }

    @Override
    PredicateInfo createRelation(
        String path,
        Transaction transaction,
        IntersectableHashMap bindings,
        StringInterner interner,
        boolean isConstant)
    {
        // The right operand is parsed from path in this expression's scope; the left operand is
        // read right after, so it must already be set.
        setRightPart((RelationOperator)
            Expression3.parse(
                path,
                transaction,
                getContext(),
                bindings,
                interner,
                isConstant));
        Heading2 lh = getLeftPart().getHeading();
        Heading2 rh = getRightPart().getHeading();
        try
        {
            // A NotFoundException from combining the headings becomes runtime error 193, carrying
            // the left text, the path and both headings.
            intersectHeading = lh.union(rh);
        }
        catch (NotFoundException ex)
        {
            throw new DbmsRuntimeException(193, new Object []
                { getLeftPart().getExpressionText(), path, lh, rh });
        }
        // The predicate text is both operand predicates joined by a localized conjunction word,
        // wrapped in parentheses.
        String predicate = new StringBuilder ("(")
            .append(getLeftPart().getPredicate())
            .append(Messages.getString("INTERSECT.PredicateConjunctive"))
            .append(getRightPart().getPredicate())
            .append(")")
            .toString();
        int i = 0;
        LinkedList argumentList = new LinkedList();
        LinkedList covered = new LinkedList();
        LinkedList elist = getLeftPart().getAttributeList();
        LinkedList flist = getRightPart().getAttributeList();
        // A left set e is kept unless some right set f is a proper subset of it (e contains f and
        // is larger), and every right set that contains e is marked covered. Example: left {a,b}
        // and right {a}: {a} is a proper subset, so {a,b} is dropped; {a} is not covered, so the
        // next loop adds it.
        for (Iterator iterator = elist.iterator(); iterator.hasNext();)
        {
            AttributeNameSet anset = (AttributeNameSet) iterator.next();
            Set e = anset.getAttributeNames();
            boolean isUnique = true;
            for (Iterator inner = flist.iterator(); inner.hasNext();)
            {
                AttributeNameSet innerSet =
                    (AttributeNameSet) inner.next();
                Set f = innerSet.getAttributeNames();
                if (e.containsAll(f) && e.size() > f.size())
                {
                    isUnique = false;
                }
                // Equal sets take this branch too, so a right set equal to a left set is not added
                // a second time; one right set may be recorded in covered more than once.
                if (f.containsAll(e))
                {
                    covered.addLast(innerSet);
                }
            }
            if (isUnique)
            {
                // Argument indexes follow the order of addition: kept left sets first, then
                // uncovered right sets.
                argumentList.add(new Argument(i++, e));
            }
        }
        for (Iterator iterator = flist.iterator(); iterator.hasNext();)
        {
            AttributeNameSet names = (AttributeNameSet) iterator.next();
            if (!covered.contains(names))
            {
                argumentList.add(new Argument(i++, names.getAttributeNames()));
            }
        }
        LinkedList args = new LinkedList();
        for (Iterator iterator = argumentList.iterator(); iterator.hasNext(); )
        {
            Argument arg = (Argument) iterator.next();
            args.addLast(arg);
        }
        return new PredicateInfo(intersectHeading, predicate, args);
    }

    @Override
    boolean isCacheable()
    {
        return true;
    }

    @Override
    boolean isSatisfiable()
    {
        return false;
    }

    IntersectOperation2 (
        String name,
        String text,
        Transaction transaction,
        Scope context,
        IntersectableHashMap bindings,
        StringInterner interner,
        boolean isConstant)
    {
        super(name, text, transaction, IntersectOperator.getInstance(), context, bindings, interner, isConstant);
    }

    @Override
    void fillMap(HashMap map, boolean isUpdate)
    {
        // Both operands are filled with isUpdate set to true, whatever the caller passed.
        getLeftPart().fillMap(map, true);
        getRightPart().fillMap(map, true);
    }

    @Override
    void fillMapDefault(HashMap map) 
    {
        getLeftPart().fillMapDefault(map);
        getRightPart().fillMapDefault(map);
    }

    @Override
    void fillGenericMap(Map map)
    {
        collectValues(map);
    }

    @Override
    void fillKeys(HashMap keys)
    {
        getLeftPart().applyBindings(keys);
        getRightPart().applyBindings(keys);
    }

    @Override
    Relation2 lookupAttribute(String name)
        throws NotFoundException
    {
        // Statistics come from the operand with fewer rows; on a tie the right operand is used.
        return getLeftPart().getRowCount() < getRightPart().getRowCount() ?
            getLeftPart().findAttribute(name) : getRightPart().findAttribute(name);
    }

    @Override
    String describe()
    {
        String db = getLeftPart().getSchemaName();
        String dbs = getRightPart().getSchemaName();
        return new StringBuilder("UNION(INTERSECT(")
            .append(db)
            .append(",")
            .append(getRightPart().getExpressionText())
            .append("),INTERSECT(")
            .append(dbs)
            .append(",")
            .append(getLeftPart().getExpressionText())
            .append("))")
            .toString();
    }

    @Override
    String getExpressionKind()
    {
        String d = getLeftPart().getSourceName();
        String ds = getRightPart().getSourceName();
        String db = getLeftPart().getSchemaName();
        String dbs = getRightPart().getSchemaName();
        return new StringBuilder("UNION(INTERSECT(")
            .append(d).append(",").append(ds)
            .append("),INTERSECT(MINUS(").append(d).append(",").append(dbs).append("),")
            .append(getRightPart().getExpressionText()).append("),INTERSECT(MINUS(")
            .append(ds).append(",").append(db).append("),")
            .append(getLeftPart().getExpressionText()).append("))")
            .toString();
    }

    @Override
    long getCost()
    {
        // Example: operands of 100 and 40 rows give a cost of 40.
        return Math.min(getLeftPart().getRowCount(), getRightPart().getRowCount());
    }

    @Override
    Filter createChecker(Transaction transaction)
    {
        // A tuple is checked against both operands through one conjunctive filter.
        return new ConjunctiveFilter(getLeftPart(), getRightPart(), transaction);
    }

    @Override
    Operator2 createEvaluation(
        Set selector,
        AnalysisContext context,
        boolean distinct,
        Transaction transaction,
        RelationFactory factory)
        throws ConstraintViolationException2
    {
        RelationOperator lvexpr = getLeftPart();
        RelationOperator rvexpr = getRightPart();
        Operator2 result;
        // Both children are built distinct and ordered over the combined heading's names, and each
        // is reused by more than one candidate below.
        Set restriction = intersectHeading.keySet();
        Operator2 leftChild = lvexpr.createOperator(
            restriction,
            context,
            true,
            transaction,
            RelationFactory.ORDERED_FACTORY);
        Operator2 rightChild = rvexpr.createOperator(
            restriction,
            context,
            true,
            transaction,
            RelationFactory.ORDERED_FACTORY);
        // With keys, a natural join is the first candidate. Each weighted alternative rebuilds one
        // operand over the key names, in a context made of the non-key names and that operand's
        // own view, and pairs it with the other child and the other operand's row count.
        if (intersectHeading.hasKeys())
        {
            result = new NaturalJoinOperator(
                leftChild,
                rightChild,
                intersectHeading,
                factory,
                selector);
            long bestCost = ((Operator2) result).getCardinality();
            AnalysisContext altctxt = new AnalysisContext(
                intersectHeading.getNonKeyNames(),
                rvexpr.getView(),
                transaction);
            Operator2 rexpr = rvexpr.createOperator(
                intersectHeading.keySet(),
                altctxt,
                true,
                transaction,
                RelationFactory.ORDERED_FACTORY);
            Operator2 relation = new WeightedCombine(
                leftChild,
                rexpr,
                intersectHeading,
                factory,
                selector,
                altctxt,
                lvexpr.getRowCount());
            long cost = relation.getCardinality();
            // A candidate replaces the current choice only when it is strictly cheaper. Example: a
            // join of 500 and two weighted plans of 300 each keeps the first weighted plan.
            if (cost < bestCost)
            {
                result = relation;
                bestCost = cost;
            }
            altctxt = new AnalysisContext(
                intersectHeading.getNonKeyNames(),
                lvexpr.getView(),
                transaction);
            Operator2 lexpr = lvexpr.createOperator(
                intersectHeading.keySet(),
                altctxt,
                true,
                transaction,
                RelationFactory.ORDERED_FACTORY);
            relation = new WeightedCombine(
                rightChild,
                lexpr,
                intersectHeading,
                factory,
                selector,
                altctxt,
                rvexpr.getRowCount());
            cost = relation.getCardinality();
            if (cost < bestCost)
            {
                result = relation;
                bestCost = cost;
            }
        }
        else
        {
            // Without keys, the plain intersection competes with two tuple filters, each scanning
            // one child against a selection built from the other operand.
            result = new IntersectOperation(
                leftChild,
                rightChild,
                intersectHeading,
                factory,
                selector);
            long bestCost = ((Operator2) result).getCardinality();
            Operator2 relation = new TupleFilter(
                leftChild,
                rvexpr.buildSelection(transaction),
                intersectHeading,
                factory,
                selector,
                lvexpr.getRowCount());
            long cost = relation.getCardinality();
            if (cost < bestCost)
            {
                result = relation;
                bestCost = cost;
            }
            relation = new TupleFilter(
                rightChild,
                lvexpr.buildSelection(transaction),
                intersectHeading,
                factory,
                selector,
                rvexpr.getRowCount());
            cost = relation.getCardinality();
            if (cost < bestCost)
            {
                result = relation;
                bestCost = cost;
            }
        }
        return result;
    }
}
