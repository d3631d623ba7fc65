/*
 * Name lookup through a chain of scopes: the local lookup is tried first and each failure falls
 * back to the parent, so inner names hide outer ones.
 */
package be.LORVAFEN.server;

/* A scope is composed out of an (optional) parent scope and the local scope. */

final class Scope {

    private Scope parentScope;

    private PredicateLookup localScope;

    Scope(Scope parentScope, PredicateLookup localScope) {
        this.parentScope = parentScope;
        this.localScope = localScope;
    }

    Expression3 resolve(String name) throws EngineException {
        try {
            return localScope.resolveOperation(name);
        } catch (EngineException notFound) {
            if (parentScope == null) {
                // Only the outermost scope's EngineException reaches the caller.
                throw notFound;
            }
            return parentScope.resolve(name);
        }
    }

    public String toString() {
        return new StringBuilder().append(localScope.getHeading().toString()).append(parentScope == null ? "" : "[" + parentScope.toString() + "]").toString();
    }
}
