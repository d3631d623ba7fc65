/*
 * Parses an expression string within a named relvar environment and returns a one-tuple relation
 * that describes it. The tuple holds the original text, the resulting type name, and
 * relation-valued attributes for referenced parameters, relvars, inserts/deletes invocations,
 * non-scalar heading, involved types, inferred keys and referenced attribute names. Both execute
 * entry points delegate to buildExpressionInfo, which differs only in who owns the transaction.
 * The argument types and headings are shared with EXPRESSIONINFOTENTATIVE_STRING_NAME, and most
 * relation-valued attributes are built by static helpers on EXPRESSIONINFO_STRING.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * An operator that returns detailed surface-level information about the
 * expression described by its parameter.
 */
final class EXPRESSIONINFO_STRING_NAME
implements HybridOperatorImplementation
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ValueBuffer executeOperator(LinkedList argList) {
        // Passing null makes buildExpressionInfo open a LocalTransaction and commit it before
        // returning.
        return new RelationBuffer(buildExpressionInfo(argList, null));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ValueBuffer executeInTransaction(
            LinkedList argList, Transaction transaction)
    {
        // The caller's transaction is used for the lookups and parse, and it is never committed
        // here.
        return new RelationBuffer(buildExpressionInfo(argList, transaction));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPredicate() {
        // The message pattern is filled with four attribute names as its arguments, in this order.
        return MyMessageFormat.format(
                Messages.getString("EXPRESSIONINFO_STRING.Predicate"), //$NON-NLS-1$
                new String []{"SP_EXPRESSION", "TYPENAME", "REFERENCEDPARAMETERS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    "REFERENCEDRELVARS"}); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getArgumentTypeNames() {
        // The array is shared with the tentative variant, so a change there changes this
        // operator's signature too.
        return EXPRESSIONINFOTENTATIVE_STRING_NAME.argumentTypeNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReturnTypeName() {
        return "RELATION"; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Heading2 getHeading() {
        // The same heading object types the result relation and its single tuple in
        // buildExpressionInfo.
        return EXPRESSIONINFOTENTATIVE_STRING_NAME.resultHeading;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinkedList getParameterHeadings() {
        // Returns a list shared with EXPRESSIONINFO_STRING, not a fresh one.
        return EXPRESSIONINFO_STRING.emptyConstraints;
    }

    /**
     * Constructor.
     */
    EXPRESSIONINFO_STRING_NAME() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDeterministic() {
        // The result also depends on the relvar found through the transaction at call time, not
        // only on the argument values.
        return false;
    }

    /**
     * Builds the expression information.
     */
    private Relation buildExpressionInfo(
            LinkedList argList, Transaction transaction)
    {
        // A null transaction means the caller owns none, so a local one is created here and
        // committed in the finally block.
        Transaction trans;
        if (transaction == null) {
            trans = new LocalTransaction(getClass().getName(), true);
        } else {
            trans = transaction;
        }

        // Starts empty and receives exactly one tuple at the end of the try block.
        Relation result =
            new Relation(EXPRESSIONINFOTENTATIVE_STRING_NAME.resultHeading);

        // The finally block commits a locally created transaction even when the lookup or parse
        // throws.
        try {
            // Filled by Expression3.parse with the parameters the expression uses, then turned
            // into REFERENCEDPARAMETERS.
            final IntersectableHashMap params = new IntersectableHashMap();
            // Argument 0 is the expression text and argument 1 is the NAME of the relvar that
            // serves as the parsing environment.
            ScalarValueBuffer spExpressionString =
                (ScalarValueBuffer) argList.get(0);
            ValueBuffer environmentName = (ValueBuffer) argList.get(1);

            AbstractDataType nameType =
                ServerEngine.getType("NAME", null);
            Relvar currentEnv;
            // Both index-space failures raise the same runtime error code, with the environment
            // name as its only message argument.
            try {
                currentEnv =
                    ServerEngine.findRelvar(
                            new TypedValue(nameType, environmentName),
                            trans);
            } catch (IndexSpaceNotFoundException e) {
                throw new DbmsRuntimeException(
                        546L,
                        new String [] {
                            DbmsNameImplementation.getJavaString(
                                    (ScalarValueBuffer) environmentName)});
            } catch (IndexSpaceException e) {
                throw new DbmsRuntimeException(
                        546L,
                        new String [] {
                            DbmsNameImplementation.getJavaString(
                                    (ScalarValueBuffer) environmentName)});
            }

            // The text is trimmed before parsing, the scope has no parent and uses currentEnv, and
            // each call gets a fresh StringInterner.
            Expression3 expression =
                Expression3.parse(
                        DbmsStringImplementation.getJavaString(
                                spExpressionString).trim(),
                        trans,
                        new Scope(null, currentEnv),
                        params,
                        new StringInterner(),
                        false);

            AbstractDataType relationType =
                ServerEngine.getType(
                        "RELATION", null);

            // TYPENAME is produced by passing the scope's type-name string through this
            // attribute's own parser.
            Attribute headingAttribute =
                ServerEngine.getAttribute("TYPENAME", (Transaction) null);
            IntersectableMap buffer =
                new IntersectableHashMap();
            // Stores the argument as given, untrimmed, although the parse used the trimmed text.
            buffer.put("SP_EXPRESSION",
                    new TypedValue(
                            ServerEngine.getType("STRING", null), spExpressionString));
            buffer.put("TYPENAME",
                    headingAttribute.parseValueOrFail(expression.getScope().getTypeName()));
            // Each relation-valued attribute wraps its Relation in a RelationBuffer and is typed
            // with the generic RELATION type.
            buffer.put("REFERENCEDPARAMETERS",
                    new TypedValue(
                            relationType,
                            new RelationBuffer(EXPRESSIONINFO_STRING.getReferencedParameters(params))));
            buffer.put("REFERENCEDRELVARS",
                    new TypedValue(
                            relationType,
                            new RelationBuffer(EXPRESSIONINFO_STRING.getReferencedRelvars(expression))));
            buffer.put("INSERTSDELETESINVOCATIONS",
                    new TypedValue(
                            relationType,
                            new RelationBuffer(EXPRESSIONINFO_STRING.getInsertsDeletesInvocations(expression))));
            buffer.put("NONSCALARHEADING",
                    new TypedValue(
                            relationType,
                            new RelationBuffer(EXPRESSIONINFO_STRING.getNonScalarHeading(expression))));

            buffer.put("INVOLVEDTYPES",
                    new TypedValue(
                            relationType,
                            new RelationBuffer(EXPRESSIONINFO_STRING.getInvolvedTypes(expression))));

            buffer.put("INFERREDKEYS",
                    new TypedValue(
                            relationType,
                            new RelationBuffer(EXPRESSIONINFO_STRING.getInferredKeys(expression))));

            // A HashSet, so a name referenced more than once is stored once, and the iteration
            // order is unspecified.
            Set referencedAttributeNames = new HashSet();
            expression.collectReferencedAttributeNames(
                    currentEnv, referencedAttributeNames);

            Relation autoAdjustRel =
                new Relation(EXPRESSIONINFOTENTATIVE_STRING_NAME.referencedAttributesHeading);
            IntersectableMap tupleMap =
                new IntersectableHashMap();

            Iterator nameIt = referencedAttributeNames.iterator();
            while (nameIt.hasNext()) {
                String name = (String) nameIt.next();
                // One tuple is added per collected name. If no names are collected,
                // REFERENCEDATTRIBUTES is an empty relation.
                tupleMap.put("ATTRIBUTENAME", new TypedValue(nameType,
                        DbmsNameImplementation.getValueBuffer(name)));
                autoAdjustRel.addTupleWithoutHeadingCheck(
                        new Tuple2(
                                tupleMap,
                                EXPRESSIONINFOTENTATIVE_STRING_NAME.referencedAttributesHeading));
            }

            buffer.put("REFERENCEDATTRIBUTES",
                    new TypedValue(
                            relationType,
                            new RelationBuffer(autoAdjustRel)));

            // No heading check is done here, so the keys put into buffer must match the attributes
            // of resultHeading.
            result.addTupleWithoutHeadingCheck(
                    new Tuple2(
                            buffer, EXPRESSIONINFOTENTATIVE_STRING_NAME.resultHeading));
            return result;
        } finally {
            // Only a transaction created in this method is committed, and a caller-supplied one is
            // left open.
            if (transaction == null) {
                trans.commit();
            }
        }
    }
}
