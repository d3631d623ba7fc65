package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;

/**
 * A foreign key/secondary key/inclusion dependency from one relvar to another.
 */
final class InclusionConstraint extends LockableResource {
    private final ConstraintCheckTime checkTime;
    private CompiledExpression relvar; // contains the Relvar or Relation representing the result
    private boolean cascade; // is CASCADE an option
    private NameIdentifier name;
    private boolean distinct;
    private String expressionText;
    private ChangeKind leftFilter;
    private NameIdentifier leftRelvarName;
    private NameIdentifier rightRelvarName;
    private ChangeKind rightFilter;

    /**
     * The referenced relvar must be empty (error 538). The expression must be relation-typed
     * (342), and its heading must be a subtype of the referenced relvar's heading (290).
     */
    InclusionConstraint(NameIdentifier fkName,
            Relvar leftRelvar, ChangeKind leftFilter,
            Relvar rightRelvar, ChangeKind rightFilter,
            boolean isDistinct, boolean isCascade,
            String expressionText,
            Transaction tx, boolean allowDeferred) {
        this.expressionText = expressionText;

        this.name = fkName;
        this.leftRelvarName = leftRelvar.getNameIdentifier();

        this.leftFilter = leftFilter;
        this.rightRelvarName = rightRelvar.getNameIdentifier();
        // the referenced relvar must be empty
        if (!rightRelvar.checkEmpty()) {
            // This check runs before the expression text is parsed, so a non-empty referenced
            // relvar fails without any compile work.
            throw new DbmsRuntimeException(538L, new Object[] { rightRelvar.getName(), fkName });
        }
        this.rightFilter = rightFilter;
        this.distinct = isDistinct;
        this.cascade = isCascade;

        // Parse and analyze
        final BaseExpression be = BaseExpression.fromText(expressionText, null, new ContextChain(null, RelvarNameRegistry.forContext(tx)), null, allowDeferred, tx, true);

        // An identity comparison against the relation type singleton. Any other result type is
        // rejected with the expression text.
        if (be.getReturnTypeImplementation() != DbmsRelationImplementation.getInstance()) {
            throw new DbmsRuntimeException(342L, new String[] { expressionText });
        }
        Heading cHeading = ((NonScalarTypeDeclaration) be.getReturnTypeDeclaration()).getHeading();
        Heading rHeading = rightRelvar.getHeading();
        if (!cHeading.isNonScalarSubTypeOf(rHeading)) {
            // expression type "s" does not match type of IND right relation, viz. "t"
            throw new DbmsRuntimeException(290L, new Object[] { cHeading, rHeading, rightRelvar });
        }
        relvar = be.compileValue(tx);
        // Expressions evaluable within tx are checked POST_TENTATIVESTUFF; all others are checked
        // PRE_TENTATIVESTUFF.
        checkTime = be.canEvaluateWith(tx) ? ConstraintCheckTime.POST_TENTATIVESTUFF : ConstraintCheckTime.PRE_TENTATIVESTUFF;
    }

    /**
     * @return the moment when this constraint needs to be checked
     */
    ConstraintCheckTime getCheckTime() {
        return checkTime;
    }

    /**
     * @return the compiled expression
     * @throws ServerException if there is no compiled expression
     */
    final CompiledExpression getRelvar() throws ServerException {
        // The ServerException carries the expression text so the failing constraint can be
        // identified.
        if (relvar == null) {
            throw new ServerException(expressionText);
        }
        return relvar;
    }

    /**
     * Checked before the constraint propagates any delta: a constraint whose expression has no
     * compiled form cannot propagate, which is error 342 with the expression text.
     */
    final void check(ClientSession session) {
        try {
            getRelvar();
        } catch (ServerException e) {
            throw new DbmsRuntimeException(342L, new String[] { expressionText }, e);
        }
    }

    final NameIdentifier getName() {
        return name;
    }

    final ChangeKind getLeftFilter() {
        return leftFilter;
    }

    final NameIdentifier getLeftRelvarName() {
        return leftRelvarName;
    }

    final NameIdentifier getRightRelvarName() {
        return rightRelvarName;
    }

    final ChangeKind getRightFilter() {
        return rightFilter;
    }

    final boolean isCascade() {
        return cascade;
    }

    final boolean isDistinct() {
        return distinct;
    }

    /**
     * @see be.LORVAFEN.server.LockableResource#onLockAcquired(be.LORVAFEN.server.Transaction, boolean)
     */
    @Override
    void onLockAcquired(Transaction tx, boolean forWriting) {
    }

    /**
     * @see be.LORVAFEN.server.LockableResource#onLockRequest(be.LORVAFEN.server.Transaction)
     */
    @Override
    void onLockRequest(Transaction tx) {
    }

    /**
     * @see be.LORVAFEN.server.LockableResource#onLockRemoved(be.LORVAFEN.server.Transaction)
     */
    @Override
    void onLockRemoved(Transaction tx) {
    }

    /**
     * @see be.LORVAFEN.server.LockableResource#onLockReleased(be.LORVAFEN.server.Transaction, boolean)
     */
    @Override
    void onLockReleased(Transaction tx, boolean forWriting) {
    }

    /**
     * @see be.LORVAFEN.server.LockableResource#onLockWait(be.LORVAFEN.server.Transaction)
     */
    @Override
    void onLockWait(Transaction tx) {
    }
}
