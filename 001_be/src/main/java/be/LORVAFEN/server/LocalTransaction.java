/*
 * Transaction variant that is never read-only, whose commit only releases its locks and whose
 * flush and finish do nothing. Reading or writing a relvar yields a new Relation built from the
 * relvar's heading. Cursor, storage file, operator, relvar and type lookups go to the matching
 * ServerEngine lookup, with this transaction passed along.
 */
package be.LORVAFEN.server;

final class LocalTransaction extends Transaction {
    LocalTransaction(ClientConnection connection, boolean flag) {
        super(connection, flag);
    }

    LocalTransaction(ClientConnection connection, Session s, boolean flag) {
        super(connection, s, flag);
    }

    LocalTransaction(Transaction parent) {
        super(parent);
    }

    LocalTransaction(String name, boolean flag) {
        super(name, flag);
    }

    @Override
    final boolean isReadOnly() {
        return false;
    }

    @Override
    final synchronized void commit() {
        // Synchronized, so a commit cannot run at the same time as finish() or another commit on
        // this object.
        releaseLocks();
    }

    @Override
    final void flush() {
    }

    @Override
    final Relation readRelation(Relvar relvar, UpdateOptions options) {
        // No stored data is touched; the result comes only from the Relation constructor given the
        // relvar's heading.
        return new Relation(relvar.getHeading());
    }

    @Override
    final Relation writeRelation(Relvar relvar, UpdateOptions options) {
        return new Relation(relvar.getHeading());
    }

    // a local transaction serves as its own child
    @Override
    Transaction createChild() {
        return this;
    }

    @Override
    Attribute resolveCursor(TypedValue value) {
        return ServerEngine.lookupAttribute(value, this);   
    }

    @Override
    StorageFile createIterator(TypedValue value) {
        return ServerEngine.lookupStorageFile(value, this);
    }

    @Override
    Operator findOperator(String operatorName) {
        return ServerEngine.lookupOperator(operatorName, this);
    }

    @Override
    Relvar evaluateRelation(TypedValue value) {
        return ServerEngine.lookupRelvar(value, this);
    }

    @Override
    AbstractDataType findType(String typeName) {
        return ServerEngine.lookupType(typeName, this);
    }

    @Override
    final synchronized void finish() {
    }
}
