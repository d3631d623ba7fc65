/*
 * Abstract supplier of ValueBuffers, built empty, from a transaction and variable map, or from a
 * parameter list.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;
import java.util.Map;

/**
 * Source of value buffers.
 */
abstract class ValueBufferSource {

	abstract ValueBuffer emptyBuffer();

	abstract ValueBuffer buildBuffer(Transaction s, Map variables);

	abstract ValueBuffer buildBufferFrom(LinkedList parameterSequence);

}
