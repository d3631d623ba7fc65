/*
 * Result source that range-intersects the tuple sets of the first and last input buffers via
 * computeRangeIntersectionAndPack, using the attribute set, operator map and type map fixed at
 * construction; createValue unconditionally throws error 310.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.INTERSECTUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.LinkedList;
import java.util.Map;

final class RangeIntersectionBuffer extends ResultSource {
    private MyReadOnlyLinkedHashMap operatorMap;
    private MyReadOnlySet attributeSet;
    private Map typeMap;

    /**
     * The arguments are stored by reference and reused unchanged by every evaluate call.
     */
    RangeIntersectionBuffer(final MyReadOnlySet attributeSet, final MyReadOnlyLinkedHashMap operatorMap, final Map typeMap) {
        this.attributeSet = attributeSet;
        this.operatorMap = operatorMap;
        this.typeMap = typeMap;
    }
    
    @Override
    RelationBuffer evaluate(final LinkedList inputBuffers) {
        // With a single input buffer both operands are the same tuple set.
        return new RelationBuffer(
                INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(
                        ((RelationBuffer) inputBuffers.getFirst()).getTupleBufferSet(),
                        ((RelationBuffer) inputBuffers.getLast()).getTupleBufferSet(),
                        attributeSet, operatorMap, typeMap));
    }
    @Override
    ValueBuffer createValue() {
        throw new DbmsRuntimeException(310L, new String[0]);
    }
}
