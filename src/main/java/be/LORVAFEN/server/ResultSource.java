/*
 * Declares two hooks: evaluating input buffers into a RelationBuffer and creating a ValueBuffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

abstract class ResultSource {

    abstract RelationBuffer evaluate(LinkedList inputBuffers);

    abstract ValueBuffer createValue();

}
