/*
 * Base for relvars with no stored tuples, whose value subclasses compute per transaction through
 * computeRelation. The cursor and the search operator are single objects built in the constructor
 * around this relvar and returned on every call. The bulk collect and add calls throw
 * UnsupportedOperationException, while addTuplesFromMap and removeTuples do nothing.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.TypeDeclaration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

abstract class ComputedRelation extends Relvar {

    private TupleVisitor storage;
    private Operator2 source;

    ComputedRelation(String relvarName, String theDescription, Heading2 heading, Argument[] theArguments) {
		// The name is canonicalized before it reaches Relvar, and the arguments pass through
		// checkErrorCodes together with the heading and the raw name.
		super(ServerEngine.nameRegistry.canonicalName(relvarName), theDescription, heading, checkErrorCodes(heading, theArguments, relvarName), null);
		storage = new ContainsTupleCondition(this);
		source = new DelegatingOperation(this);
    }
    
    abstract Relation computeRelation(Transaction tx);

    @Override
    final void collectTuples(HashMap tuples) {
	    throw new UnsupportedOperationException();
    }

    @Override
    final void addTuples(HashMap tuples) {
	    throw new UnsupportedOperationException();
    }

    @Override
    final void addTuplesFromMap(Map tuples) {}

    @Override
    final void removeTuples(HashMap arg1) {}

    /**
     * Returns the same fixed figures for every attribute name, just as getCount reports 1,
     * whatever the computed contents.
     */
    @Override
    final Relation2 getAttribute(String attrName) {
    	return new Relation2(1L, 1.0, 0.0);

    }

    @Override
    final long getCount() {
        return 1;
    }

    @Override
    final String getKindName() {
	    // Both getKindName and getDescription throw a ViolationException carrying the relvar name
	    // instead of returning.
	    throw rethrow(new ViolationException(this.getRelvarNameValue()));
    }

    @Override
    final String getDescription() {
	    throw rethrow(new ViolationException(this.getRelvarNameValue()));
    }

    @Override
    final TupleVisitor createCursor(Transaction tx_) {
	return storage;
    }

    @Override
    final Operator2 search(Set attrs, AnalysisContext context, boolean initialized,
						Transaction tx_, RelationFactory factory) {
		return source;
    }

    @Override
	final void onDrop(Transaction tx) {
	}

    @Override
    final boolean isUpdatable() {
        return false;
    }

    @Override
    final boolean isReadOnly() {
		return false;
    }

    /**
     * Removes from the given set, in place, the type name of each declared attribute; nothing is
     * added.
     */
    @Override
	final void setKeys(Set keys) {
       for (Iterator iter = getRelationHeading().values().iterator(); iter.hasNext();) {
	    	TypeDeclaration decl = (TypeDeclaration) iter.next();
	    	keys.remove(decl.getTypeName());
		}
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
