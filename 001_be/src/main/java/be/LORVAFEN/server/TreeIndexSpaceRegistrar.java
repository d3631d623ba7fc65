/*
 * Registers an index in the tree index space through one shared instance. Each visit builds a
 * tuple with FILENAME set to the index name and STORAGESPACEID set to the specification, using the
 * space's own heading. It then tries to insert that tuple under the given action context.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class TreeIndexSpaceRegistrar extends IndexSpaceInserter {

    static IndexSpaceInserter getInstance() {
        return instance;
    }

    private TreeIndexSpaceRegistrar() {
        // empty
    }

    @Override
    void visit(TypedValue indexName,
            TypedValue indexSpecification, TypedValue type,
            TypedValue readonly, ActionContext act) {
        IndexSpace s = (IndexSpace) ServerEngine.e(ServerEngine.me.F("TREEINDEXSPACE"), null);
        IntersectableHashMap values = new IntersectableHashMap();
        values.put("FILENAME", indexName);
        values.put("STORAGESPACEID", indexSpecification);
        Tuple2 dvi = new Tuple2(values, s.getHeading());
        s.tryInsertTuple(dvi, act);
    }

    private static IndexSpaceInserter instance = new TreeIndexSpaceRegistrar();

}
