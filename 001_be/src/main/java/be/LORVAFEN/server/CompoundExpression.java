/*
 * Abstract expression whose type descriptor is always TUPLE, built from unparsed text.
 */
package be.LORVAFEN.server;

abstract class CompoundExpression extends Expression3 {
	CompoundExpression(String unparsed) {
		super(unparsed, ServerEngine.getTypeDescriptor("TUPLE", null));
	}
}
