package be.LORVAFEN.server;

/**
 * A tuple visitor that acts as a filter.
 *
 */
interface Filter extends TupleVisitor
{

}
