/*
 * Presents a map from attribute NameIdentifier keys to BaseExpression values as an
 * ExpressionContext. Name and type queries go through a Heading that is built from each
 * expression's return type on first use and then cached. Expression lookups read the map directly.
 * Relvar, key, frequency and size queries return null, an empty list, zero or throw, so only the
 * mapped expressions themselves can be resolved.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class MapRelation extends MyReadOnlyMap implements
        ExpressionContext {
    private Heading heading;

    MapRelation(Map map) {
        super(map);
    }

    /**
     * Pairs each key with the return type declaration of its expression, so the heading mirrors
     * the map's contents at the time of the first call.
     */
    private Heading buildHeading() {
        Map namesAndTypes = new HashMap();
        for (Iterator i = entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            namesAndTypes.put(e.getKey(),
                    ((BaseExpression)e.getValue()).getReturnTypeDeclaration());
        }
        return new Heading(namesAndTypes, false);
    }

    /**
     * The heading is built once and stored in the field, so later calls return the same instance
     * without walking the entries again.
     */
    private final Heading getHeading() {
        if (heading == null) {
            heading = buildHeading();
            return heading;
        } else {
            return heading;
        }
    }

    @Override
    public boolean hasExpression(String name, Transaction trans) {
        // A known name answers whether its expression can be evaluated within trans; an unknown
        // name throws, with the name and the full key set in the message, rather than returning
        // false.
        if (containsKey(NameIdentifier.get(name)))
            return ((BaseExpression)get(NameIdentifier.get(name))).canEvaluateWith(trans);
        else
            throw new IllegalArgumentException(name + '/' +
                    keySet().toString());
    }

    @Override
    public FrequencySample findAttribute(
            NameIdentifier attribute, Transaction trans)
            throws NotFoundException {
        // No attribute statistics are kept here, so every lookup fails with NotFoundException.
        throw new NotFoundException();
    }

    @Override
    public long getEstimatedSize(String name, Transaction trans) {
        return 0;
    }

    @Override
    public BaseExpression
            findExpression(
                    NameIdentifier attribute, NameIdentifier targetRelvarName,
                    boolean allowNameEvaluation, Transaction trans)
            throws ServerMessageException2 {
        // Only direct keys match; targetRelvarName and allowNameEvaluation play no part, and a
        // miss reports the attribute's string form.
        if (containsKey(attribute))
            return (BaseExpression)get(attribute);
        else
            throw new ServerMessageException2(attribute.getString());
    }

    @Override
    public Collection getKeySpecifications(NameIdentifier attribute, Transaction trans) {
        return new LinkedList();
    }

    @Override
    public TupleMembershipCheck findRelvar(NameIdentifier relationName,
            Transaction trans) {
        return null;
    }

    @Override
    public CompiledExpression buildComparison(
            NameIdentifier name, Set attributes,
            ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction,
            CollectionFactory collectionFactory) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAttributeText(NameIdentifier attribute,
            Transaction trans) {
        // A relation-valued attribute yields its relation predicate; any other type declaration
        // yields an empty string.
        TypeDeclaration type = getHeading().getTypeDeclarationWithoutException(
                attribute);
        if (type instanceof NonScalarTypeDeclaration)
            return ((NonScalarTypeDeclaration)type).getRelationPredicate();
        else
            return "";
    }

    @Override
    public Set getNames() {
        return getHeading().getAttributeNameIdentifiers();
    }

    @Override
    public TypeDeclaration getTypeOf(NameIdentifier attributeName,
            Transaction trans) {
        // The checked NotFoundException is rethrown as an IllegalArgumentException that keeps its
        // message and cause.
        try {
            return getHeading().getTypeDeclaration(attributeName);
        } catch (NotFoundException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

}
