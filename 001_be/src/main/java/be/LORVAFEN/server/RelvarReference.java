package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Relvar reference operator.
 */

final class RelvarReference extends RelationOperator {

  /**
   * -1 means not yet computed. Once read, the count is never refreshed for this object.
   */
  private long cardinalityCache = -1;

  private Relvar target;

  RelvarReference(Relvar n_) {
    super(n_.getRelvarNameValue());
    target = n_;
  }

  RelvarReference(String value, Transaction tx, boolean referencesession) throws IndexSpaceNotFoundException {
    super(value);
    try {
      TypedValue nameValue = ServerEngine.relvarNameParser.parse(value);
      // When referencesession is true, the name is resolved through the transaction; otherwise it
      // is resolved through the engine lookup.
      if (referencesession) {
        target = tx.evaluateRelation(nameValue);
      } else {
        target = ServerEngine.findRelvar(nameValue, tx);
      }
    }
    catch (InvalidValueException e_) {
      // A name that does not parse is reported as IndexSpaceNotFoundException carrying the
      // original text.
      throw new IndexSpaceNotFoundException(Messages.getString("RelvarReference.InvalidName"), new String[] { value });	//$NON-NLS-1$
    }
  }

  /**
   * Collects the names of the relvars referenced by this operator.
   * @param iv set to store result in.
   */

  @Override
  void collectRelvarNames(Set iv) {
    iv.add(target.getRelvarName());
  }

  @Override
  void fillValues(Map values) {
    target.addTuplesFromMap(values);
  }

  /**
   * Collects the names of the attributes referenced by this operator.
   * @param attributes set to store result in.
   */

  @Override
  void collectAttributes(Set attributes) {
  }

  /**
   * Computes the heading of this relational operator.
   *
   * @return the heading of the result of this operator.
   */

  @Override
  Heading2 computeHeading() {
    return target.getHeading();
  }

  @Override
  LinkedList computeAttributeList() {
    return new LinkedList(target.getErrorsByCode().values());
  }

  @Override
  void addRequirements(PredicateLookup requirements, Set si) {
  }

  @Override
  void applyWithFlag(HashMap values, boolean append_) {
    target.collectTuples(values);
  }

  @Override
  void applyTo(HashMap values) {
    target.addTuples(values);
  }

  @Override
  void applyBindings(HashMap values) {
    target.removeTuples(values);
  }

  /**
   * Fetches the metadata of the specified attribute.
   *
   */

  @Override
  Relation2 findAttribute(String name_) throws NotFoundException {
    return target.getAttribute(name_);
  }

  /**
   * Returns the schema name of the referenced relvar.
   *
   * @return schema name.
   */

  @Override
  String getSchemaName() {
    return target.getKindName();
  }

  /**
   * Returns the source name of the referenced relvar.
   *
   * @return Returns the name.
   */

  @Override
  String getSourceName() {
    return target.getDescription();
  }

  /**
   * Returns the number of rows in this reference operator.
   */

  @Override
  long getRowCount() {
    // Only the first call asks the relvar for its count.
    if (cardinalityCache < 0)
      cardinalityCache = target.getCount();
    return cardinalityCache;
  }

  @Override
  TupleVisitor buildSelection(Transaction tr) {
    return target.createCursor(tr);
  }

  /**
   * Optimizes op to make use of an index if possible.
   */

  @Override
  Operator2 optimize(Set attributeSetNames, AttributeSet constraints, boolean constraintsfixed, Transaction tn_,
      RelationFactory resultFactory) throws ConstraintViolationException2 {
    return target.search(attributeSetNames, constraints, constraintsfixed, tn_, resultFactory);
  }

  /**
   * Returns the predicate of this operator, if any.
   */

  @Override
  String getPredicate() {
    return target.getPredicate();
  }

  /**
   * Whether the operator implements a constraint with the specified dependent attribute set.
   *
   * @param dependentAttributes dependent attributes
   * @return false
   */

  @Override
  boolean supportsConstraint(PredicateLookup dependentAttributes) {
    // A relvar reference never implements a constraint itself.
    return false;
  }

  @Override
  boolean isWritable() {
    // isWritable and isVirtual are always complements, both derived from isReadOnly.
    return !target.isReadOnly();
  }

  @Override
  boolean isVirtual() {
    return target.isReadOnly();
  }

  @Override
  public String toString() {
    // The hash code in hex tells apart references to the same relvar.
    return "Reference "+Integer.toHexString(hashCode())+" to "+target.getRelvarNameValue();	//$NON-NLS-1$	//$NON-NLS-2$
  }

  @Override
  void setKeys(Set keys) {
    target.setKeys(keys);
  }

}
