package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Index that looks up tuples by the values of all of its key attributes.
 */

class IndexedScan extends Index {

  IndexedScan(IndexedRelation2 indexedRelation, String indexName, RecordType indexTypeDefinition, 
      long indexHeaderLength, LinkedHashSet indexEntries, Transaction restarter, boolean traceIndices) {
    super((IndexManager) indexedRelation, indexName, indexTypeDefinition, indexHeaderLength, indexEntries, restarter,
        traceIndices);
  }

  /**
   * Indexed scans are only applicable when all key attributes of the index
   * are present in the given attribute names.
   */

  @Override
  final NamedSet selectKeys(Set attributeSetNames, Set constraintAttributes){
    
    // All or nothing: the keys are usable only if every key attribute is supplied; partial matches
    // yield an empty set.
    if (attributeSetNames.containsAll(getKeyNames()))
      return new NamedSet(getKeyNames(), null);
    else
      return new NamedSet(new HashSet(), null);
  }

  @Override
  final int costOf(NamedSet attributes_) {
    // The cost is the same for every attribute set.
    return 1;
  }

  @Override
  Map resolveRows(Transaction tn, IndexSearchEntry level_) {
    return ((IndexedRelation2) getIndexManager()).lookup(tn, level_);
  }

  /**
   * Creates a scan cursor for this indexed scan.
   */

  @Override
  IndexSearchEntry createCursor(NamedSet attributes_,final IntersectableMap values) throws ConstraintViolationException3 {
    return new RecordPage(this,values);
  }

  /**
   * Plans a scan from the values bound to the key attributes of this index.
   */
  
  @Override
  MapCombiner planScan(AttributeSet analysis) throws ConstraintViolationException3 {
    IntersectableMap values = new IntersectableHashMap();
    // Takes, for each index attribute, the first comparison on its domain name. The map must hold
    // an entry for every such domain name, or getFirst throws NullPointerException.
    AttributeSet desiredAttributes = analysis.intersectWith(analysis.getRequiredNames()); 
    for (Iterator it = getEntries().iterator(); it.hasNext();) {
      IndexAttribute indexAttribute = (IndexAttribute) it.next();
      Attribute in = ((Attribute2)indexAttribute.getRoot()).getReference();
      Expression2 predicate = ((Comparison) ((LinkedList)desiredAttributes.getEntries().get(in.getDomainName())).getFirst()).getRightOperand();
      // If any bound value is not yet available, planning falls back to a value producer instead
      // of a direct page lookup.
      if (!predicate.isAvailable())
        return new ValueProducerFactory(desiredAttributes,this);
      // Resolved without a transaction or tuple, keyed by the attribute's domain name.
      values.put(in.getDomainName(), predicate.resolveValue((Transaction) null, (IntersectableMap) null));
    }
    return new RecordPage(this,values);
  }

  /**
   * Informs the index manager of modifications in the table.
   * 
   * @param actions action context.
   * @param n_ modified record.
   */  
  @Override
  void emitTo(ActionContext actions, Record n_) {
    // The index manager receives the record converted to a tuple.
    getIndexManager().update(actions,toTuple(n_)); 
  }

  /**
   * Does nothing for indexed scans.
   */

  @Override
  final void registerQuery(IndexAttribute attributes_) {
  }

}
