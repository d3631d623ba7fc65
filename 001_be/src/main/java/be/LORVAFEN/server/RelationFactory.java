package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;

final class RelationFactory {

    /**
     * Only these two instances exist. Ordered results are Relations, unordered ones are
     * UniqueTupleBags.
     */
    static final RelationFactory ORDERED_FACTORY = new RelationFactory(true);

    static final RelationFactory UNORDERED_FACTORY = new RelationFactory(false);

    private RelationFactory(boolean ordered) {
        this.ordered = ordered;
    }

    /**
     * create and return an initially empty tupleset.
     * @param exe heading of the tupleset
     * @return a tupleset of the given heading
     */
    Table createResult(Heading exe) {
        if (ordered) {
            return new Relation(exe);
        } else {
            return new UniqueTupleBag(exe);
        }
    }

    private boolean ordered;

}
