/*
 * Presents a map of type declarations as an expression context whose names are the map's keys.
 * findExpression turns a known name into an AttributeExpression over this catalog, and getTypeOf
 * and getAttributeText read the stored declaration. Attribute, relvar and size lookups give empty
 * answers, and buildComparison is unsupported.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Relation-like view over a map of type declarations keyed by name.
 */
final class TypeDeclarationCatalog implements ExpressionContext {

  /**
   * The map is kept as passed, and getNames returns its key set view, so later changes to the map
   * show through.
   */
  private Map typeDeclarations;

  TypeDeclarationCatalog(Map p_typeDeclarations) {
    typeDeclarations = p_typeDeclarations;
  }

  @Override
  public FrequencySample findAttribute(
    NameIdentifier a
    , Transaction p_evaluationContext
  ) throws NotFoundException {
    throw new NotFoundException();
  }

  @Override
  public long getEstimatedSize(String p_s, Transaction p_ec) {
    return 0;
  }

  @Override
  public BaseExpression findExpression(
    NameIdentifier p_expressionName
    , NameIdentifier p_targetRelvarName
    , boolean p_allowNameEvaluation
    , Transaction p_ec
  ) throws ServerMessageException2 {

    // Only names that are keys of the map resolve; any other name raises ServerMessageException2
    // carrying its text.
    if (typeDeclarations.containsKey(p_expressionName))
      return new AttributeExpression(
        p_expressionName.getString()
        , this
        , p_ec
      );
    else
      throw new ServerMessageException2(p_expressionName.getString());
  }

  @Override
  public Collection getKeySpecifications(
    NameIdentifier p_atName
    , Transaction p_ec
  ) {
    // A new empty list on each call, so callers can modify it without touching other results.
    return new LinkedList();
  }

  @Override
  public TupleMembershipCheck findRelvar(
    NameIdentifier p_relvarName
    , Transaction p_ec
  ) {
    return null;
  }

  @Override
  public CompiledExpression buildComparison(
    NameIdentifier p_name
    , Set p_attributes
    , ConditionMap p_suppliedConditions
    , boolean p_useSuppliedConditionsOnly
    , Transaction p_transaction
    , CollectionFactory p_collectionFactory
  ) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getAttributeText(NameIdentifier p_id, Transaction p_ec) {
    // A name absent from the map gives null here, and null fails instanceof, so the text is empty;
    // scalar types also give an empty string.
    TypeDeclaration ty = (TypeDeclaration)typeDeclarations.get(p_id);
    return ty instanceof NonScalarTypeDeclaration
      ? ((NonScalarTypeDeclaration)ty).getRelationPredicate()
      : ""
    ;
  }

  @Override
  public Set getNames() {
    return typeDeclarations.keySet();
  }

  @Override
  public TypeDeclaration getTypeOf(NameIdentifier p_a, Transaction p_ec) {
    // For an unknown name T with names [A, B], the exception message reads T/[A, B], listing the
    // known names.
    if(typeDeclarations.containsKey(p_a))
      return (TypeDeclaration)typeDeclarations.get(p_a);
    else
      throw new IllegalArgumentException(
        new StringBuilder(String.valueOf(p_a.getString()))
          .append('/')
          .append(getNames().toString())
          .toString()
      );
  }

  @Override
  public boolean hasExpression(String p_name, Transaction p_ec) {
    return false;
  }
}
