/*
 * Records whether an index is ordered and, when it is, its key Function; the no-argument
 * constructor leaves the key null.
 */
package be.LORVAFEN.server;

final class IndexHolder {
    private boolean ordered = false;
    private Function keyIndex;

    IndexHolder(Function keyIndex2) {
        this.ordered = true;
        this.keyIndex = keyIndex2;
    }

    IndexHolder() {
        this.ordered = false;
    }

    final Function getKeyIndex() {
        return this.keyIndex;
    }

    boolean isOrdered() {
        return this.ordered;
    }
}
