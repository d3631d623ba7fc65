/*
 * Checks one key constraint of a relvar as a dependent task. The constructor takes the relvar name
 * and error code from a tuple. doCleanup then looks up the relvar and its key definition, builds
 * the check expression text and parses it into violationQuery. doExecute evaluates that query and
 * fails if it returns any tuple, so it relies on doCleanup having run first to set relvar and
 * violationQuery.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyReadOnlyCollection;

final class VerifyKeyConstraintAction extends DependentTask
{
    private BaseExpression violationQuery;

    /**
     * Boxed so it can serve directly as the key of the constraint lookup and be rendered as text
     * in the error.
     */
    private Long errorCode;

    private NameIdentifier relvarName;

    private Relvar relvar;

    VerifyKeyConstraintAction(TupleBuffer buffer)
    {
        this.relvarName = NameIdentifier.get(buffer.valueBuffer(
            NAMES$ATTRIBUTENAMES.RELVARNAME_I));
        this.errorCode = new Long(DbmsLongImplementation.getJavaLong(buffer.valueBuffer(
            NAMES$ATTRIBUTENAMES.ERRORCODE_I)));
    }

    /**
     * Has no body; the check itself runs in doExecute.
     */
    @Override
    void execute(DependentTask relatedAction, ClientSession session)
    {
    }

    String getRelvarName()
    {
        return this.relvarName.getString();
    }

    @Override
    void doExecute(ClientSession session)
    {
        // The query runs only for a literal relvar or for a stored one with at least one access
        // path, and only once a query has been built.
        if ((this.relvar instanceof LiteralExpression
            || ((StoredRelvar) this.relvar).getAccessPathSet().size() > 0)
            && this.violationQuery != null)
        {
            MyReadOnlyCollection tupleBuffers = ((RelationBuffer) this.violationQuery.
              compileValue(session).evaluate(session, null)).getTupleBufferCollection();
            // Any returned tuple is a violation. Only the first is reported, in error 136,
            // together with the error code, relvar name, tuple and proposition text.
            if (tupleBuffers.size() > 0)
            {
                TupleBuffer buffer = (TupleBuffer) tupleBuffers.iterator().next();
                throw new DbmsRuntimeException(136L,
                    new Object[] {this.errorCode.toString(), this.relvarName, buffer.toString(),
                    Tuple.getPropositionText(this.violationQuery.renderText(session),
                            buffer,
                            ((NonScalarTypeDeclaration) this.violationQuery.
                             getReturnTypeDeclaration()).getHeading())});
            }
        }
    }

    @Override
    void doCleanup(ClientSession session)
    {
        try
        {
            this.relvar = session.getRelation(this.relvarName);
            // The key definition is found by error code, and the cast requires that entry to be an
            // ErrorKeyDef.
            ErrorKeyDef keyDef = (ErrorKeyDef) this.relvar.getConstraints().get(this.errorCode);
            String text = ServerEngine.keyConstraintCheckExpression(this.relvar,
                keyDef);
            this.violationQuery = BaseExpression.fromText(text, null,
                new ContextChain(null, RelvarNameRegistry.forContext(session)),
                null, true, session, true);
        }
        catch (ServerMessageException e)
        {
            // A ServerMessageException is rethrown unchecked as InternalErrorException.
            throw new InternalErrorException(e);
        }
    }
}
