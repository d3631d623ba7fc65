/*
 * Result source that intersects the tuple sets of the first and last buffers in its input list
 * through computePlainIntersection; with a single buffer both operands are that buffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.INTERSECT_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

final class PlainIntersectionBuffer extends ResultSource {
    PlainIntersectionBuffer() {
    }
    @Override
    RelationBuffer evaluate(LinkedList inputBuffers) {
        return new RelationBuffer(INTERSECT_RELATION_RELATION.computePlainIntersection(((RelationBuffer) inputBuffers.getFirst()).getTupleBufferSet(), ((RelationBuffer) inputBuffers.getLast()).getTupleBufferSet()));
    }
    @Override
    ValueBuffer createValue() {
        // Unconditionally throws error 310.
        throw new DbmsRuntimeException(310L, new String[0]);
    }
}
