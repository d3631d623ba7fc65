/*
 * Combiner that ignores its second map and builds a RecordPage from the stored IndexedScan, the
 * first map, the transaction and the stored attribute set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class ValueProducerFactory implements MapCombiner {

	private AttributeSet attributeSet;
	
	private IndexedScan attribute;
	
	ValueProducerFactory(AttributeSet attributeSet, IndexedScan attribute) {
		super();
		
		this.attributeSet = attributeSet;
		
		this.attribute = attribute;
	}

	@Override
	public IndexSearchEntry combine(IntersectableMap one, IntersectableMap two, Transaction tran) throws ConstraintViolationException3 {
		return new RecordPage(attribute, one, tran, attributeSet);
	}

	@Override
	public String toString() {
		return "Value producer for " + attribute; //$NON-NLS-1$
	}
}
