/*
 * Single-method contract for producing a typed value from a transaction and a tuple.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

/**
 * Value resolver interface.
 */

interface ValueResolver {

  TypedValue resolveValue(Transaction s, IntersectableMap tuple);

}
