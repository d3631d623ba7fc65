/*
 * Describes an expression text, parsed against a named relvar, as a relation with one tuple. The
 * tuple holds the text, the expression's result type name, and nested relations for referenced
 * parameters, referenced relvars, insert and delete invocations, nonscalar heading, involved
 * types, inferred keys and the relvar attributes the expression uses. buildResult does all the
 * work: executeOperator runs it in a session of its own, and executeWithContext runs it inside the
 * caller's transaction. The parse context chains the transaction's relvar name registry with the
 * named relvar. The singleton keeps no fields; the other methods only describe the operator's
 * signature and result.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.NAMES$VARIOUSNAMES;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

public final class __EXPRESSIONINFO_STRING_NAME
    implements HybridOperatorImplementation {

    /**
     * Single shared instance; the class has no fields, so one object serves all calls.
     */
    private static final __EXPRESSIONINFO_STRING_NAME instance =
            new __EXPRESSIONINFO_STRING_NAME();

    public static final __EXPRESSIONINFO_STRING_NAME getInstance() {
        return instance;
    }

    private __EXPRESSIONINFO_STRING_NAME() {
        // prevent instantiation from outside this class
    }

    /**
     * argumentList must hold the expression text first and the relvar name second; with fewer
     * entries getFirst or get(1) throws. With a null context a fresh session is opened, and the
     * finally block commits it and reports it ended whether the build succeeds or throws. A
     * caller's transaction is left open.
     */
    private Set buildResult(
            final LinkedList argumentList,
            final Transaction evaluationContext) {

        // Records whether this call owns the session and so must end it.
        final boolean runTransaction;

        final Transaction evaluationContextLocal;

        if (evaluationContext == null) {

            runTransaction = true;

            // no caller context: use an own session that is released afterwards
            evaluationContextLocal = new SessionImpl(getClass().getName(), SnapShotIsolationMode.OFF);

        } else {
            // evaluationContext != null

            runTransaction = false;

            evaluationContextLocal = evaluationContext;
        }

        final Set resultBody = new HashSet();

        try {

            // Passed to the parser and afterwards read to build the referenced-parameters
            // relation.
            final HashMap parameterMap = new HashMap();

            final ValueBuffer spExpressionValueBuffer =
                    (ValueBuffer) argumentList.getFirst();

            final ValueBuffer typeNameValueBuffer =
                    (ValueBuffer) argumentList.get(1);

            final LiteralExpression virtualRelvar;

            // Any failure looking up the relvar is replaced by error 546 carrying the relvar name,
            // so the original exception is not passed on.
            try {
                virtualRelvar = ServerEngine.getRelvar(NameIdentifier.get(typeNameValueBuffer), evaluationContextLocal);
            } catch (DbmsRuntimeException e) {
                throw new DbmsRuntimeException(
                    546L,
                    new String[] { DbmsNameImplementation.getJavaString(typeNameValueBuffer) }
                );
            }

            // Surrounding whitespace is trimmed only for parsing.
            final String spExpressionString =
                    DbmsStringImplementation.getJavaString(spExpressionValueBuffer);

            final BaseExpression expression =
                BaseExpression.fromText(
                    spExpressionString.trim(),
                    null,
                    new ContextChain(
                        new ContextChain(null, RelvarNameRegistry.forContext(evaluationContextLocal)),
                        virtualRelvar
                    ),
                    parameterMap,
                    false,
                    evaluationContextLocal,
                    true);

            // The type-name attribute's descriptor supplies the type that turns the expression's
            // return type name into a stored value.
            final NamedTypedDescriptor typesTypeTable = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.TYPENAME_I, null);

            final Map tupleValueMap = new HashMap();

            // The argument value is stored as given, untrimmed.
            tupleValueMap.put(
                NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I,
                spExpressionValueBuffer
            );

            tupleValueMap.put(
                NAMES$ATTRIBUTENAMES.TYPENAME_I,
                typesTypeTable.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(
                    expression.getReturnTypeImplementation().getTypeName(),
                    typesTypeTable.getHeading()
                )
            );

            // This entry and the following ones are nested relations built by static helpers of
            // __EXPRESSIONINFO_STRING from the parsed expression. The inferred keys also need the
            // transaction.
            tupleValueMap.put(
                NAMES$VARIOUSNAMES._REFERENCEDPARAMETERS,
                new RelationBuffer(__EXPRESSIONINFO_STRING.referencedParameterTuples(parameterMap))
            );

            tupleValueMap.put(
                NAMES$VARIOUSNAMES._REFERENCEDRELVARS,
                new RelationBuffer(__EXPRESSIONINFO_STRING.referencedRelvarTuples(expression))
            );
            
            tupleValueMap.put(
                NAMES$VARIOUSNAMES._INSERTSDELETESINVOCATIONS,
                new RelationBuffer(__EXPRESSIONINFO_STRING.insertsDeletesTuples(expression))
            );

            tupleValueMap.put(
                NAMES$VARIOUSNAMES._NONSCALARHEADING,
                new RelationBuffer(__EXPRESSIONINFO_STRING.nonScalarHeadingTuples(expression))
            );

            tupleValueMap.put(
                NAMES$VARIOUSNAMES._INVOLVEDTYPES,
                new RelationBuffer(__EXPRESSIONINFO_STRING.involvedTypeTuples(expression))
            );

            tupleValueMap.put(
            	NAMES$VARIOUSNAMES._INFERREDKEYS,
            	new RelationBuffer(__EXPRESSIONINFO_STRING.inferredKeyTuples(expression, evaluationContextLocal))
            );
 
            // Filled by addToIndex with the NameIdentifiers of the relvar attributes the
            // expression uses.
            final Set referencedAttributes = new HashSet();

            expression.addToIndex(virtualRelvar, referencedAttributes);

            final Set referencedAttributeTuples = new HashSet();

            final Map attributesTupleValueMap = new HashMap();

            // One tuple per referenced attribute, holding only its name; an expression that uses
            // no attribute gives an empty relation.
            for (Iterator ii=referencedAttributes.iterator();ii.hasNext();) {

                final NameIdentifier nxt = (NameIdentifier) ii.next();

                attributesTupleValueMap.put(
                    NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I,
                    nxt.getValueBuffer()
                );

                referencedAttributeTuples.add(
                    new TupleBuffer(attributesTupleValueMap,0)
                );
            }

            // The attribute identifier comes from __EXPRESSIONINFOTENTATIVE_STRING_NAME.
            tupleValueMap.put(
                __EXPRESSIONINFOTENTATIVE_STRING_NAME.referencedAttributesIdentifier,
                new RelationBuffer(referencedAttributeTuples)
            );

            // The body gets its single tuple. The return value is fixed before the finally block
            // ends an owned session.
            resultBody.add(new TupleBuffer(tupleValueMap,0));

            return resultBody;

        } finally {
            if (runTransaction) {
                evaluationContextLocal.commit((JProgressBar) null);
                ServerEngine.transactionEnded();
            }
        }
    }

    /**
     * No caller transaction, so buildResult opens and ends its own session.
     */
    @Override
    public ValueBuffer executeOperator(
            final LinkedList argumentList) {

        return new RelationBuffer(buildResult(argumentList, null));
    }

    /**
     * Runs inside the caller's transaction, which buildResult neither commits nor ends.
     */
    @Override
    public ValueBuffer executeWithContext(
            final LinkedList argumentList,
            final Transaction context) {
        
        return new RelationBuffer(buildResult(argumentList, context));
    }
        
    @Override
    public String[] getArgumentTypeNames() {
        // The argument types are shared with __EXPRESSIONINFOTENTATIVE_STRING_NAME.
        return __EXPRESSIONINFOTENTATIVE_STRING_NAME.argumentTypeNames;
    }

    @Override
    public LinkedList getComponents() {
        return __EXPRESSIONINFO_STRING.resultKeys;
    }

    @Override
    public String getImplementationName() {
        // The predicate text fills a message template with four attribute names.
        return MyMessageFormat.format(
            Messages.getString("EXPRESSIONINFO_STRING.Predicate"),
            new String[]{"SP_EXPRESSION",
                    "TYPENAME",
                    NAMES$VARIOUSNAMES._REFERENCEDPARAMETERS.getString(),
                    NAMES$VARIOUSNAMES._REFERENCEDRELVARS.getString()}
            );
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return __EXPRESSIONINFO_STRING.returnTypeDeclaration;
    }

    @Override
    public String getReturnTypeName() {
        return "RELATION";
    }

    @Override
    public String getSignature() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }

    @Override
    public void readExternal(ObjectInput in) {
        // Serialization is not supported in either direction; both methods throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeExternal(ObjectOutput out) {
        throw new UnsupportedOperationException();
    }
}
