/*
 * Adapts attribute lookup to the generic Transformer interface: transform casts its input to a
 * TupleBuffer and returns that tuple's value buffer for the attribute name fixed at construction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.Transformer;

/**
 * Transforms a tuple into the value of one of its attributes.
 */
final class AttributeValueExtractor extends Transformer
{
	private NameIdentifier attributeName;
	
	AttributeValueExtractor(NameIdentifier aAttributeName) { this.attributeName = aAttributeName; }

	public ValueBuffer extractValue(TupleBuffer aTuple) { return aTuple.valueBuffer(this.attributeName); }
	
	/**
	 * Input that is not a TupleBuffer fails the cast with a ClassCastException.
	 */
	@Override
	public Object transform(Object aInput) { return this.extractValue((TupleBuffer)aInput); }
	
}
