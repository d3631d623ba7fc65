/*
 * Contract for merging two maps within a transaction into one index search entry.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

interface MapCombiner
{
   IndexSearchEntry combine(
      IntersectableMap lhs,
      IntersectableMap rhs,
      Transaction      txn)
         throws ServerAbortException3;
} // MapCombiner
