/*
 * Holds the attributes of a relation heading as a map from attribute name to attribute, and
 * derives new headings from text or from two existing headings. Parsing turns bracketed
 * name-to-type text into attributes, recursing for nested RELATION types, and the set constructor
 * files each attribute as key or non-key and records descriptor maps for relation-valued ones.
 * Merge, union and intersect pair attributes by name, reconcile their types and feed the result
 * back through the set constructor, so every derived heading gets the same bookkeeping. Lookups
 * upper-case the requested name before searching.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.DuplicateException;
import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.TypeDeclaration;
import be.LORVAFEN.client.TypeIsScalarException;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Heading2 extends Heading {
    /**
     * Every bracket or escape error in the text becomes error 428 carrying the whole text. A type
     * text beginning with RELATION, in any case, must hold a bracketed value whose only key is
     * HEADING; that inner heading is parsed recursively with the same flag and wrapped as a
     * computed attribute with one argument listing its names, and any other shape raises 429.
     * Other type texts are resolved with session.getType when heading is true and with
     * ServerEngine.resolveType otherwise.
     */
    static Heading2 parse(String text, Transaction session, boolean heading) {
        Map valuesByName;
        try {
            valuesByName = BracketParser.createMapFromEscapedString(text, true);
        } catch (NoClosingBracketException e) {
            throw new DbmsRuntimeException(428L, new String[]{text});
        } catch (InvalidEscapedCharacterException e2) {
            throw new DbmsRuntimeException(428L, new String[]{text});
        } catch (MissingEscapedCharacterException e3) {
            throw new DbmsRuntimeException(428L, new String[]{text});
        } catch (NoOpeningBracketException e4) {
            throw new DbmsRuntimeException(428L, new String[]{text});
        } catch (DuplicateNameException ex) {
            throw new DbmsRuntimeException(428L, new String[]{text});
        }
        Set components = new HashSet<>();
        for (Map.Entry e2 : (Set<Map.Entry>) valuesByName.entrySet()) {
            String attributeName = (String) e2.getKey();
            TypedValue typedName = ServerEngine.nameType.toValue(attributeName);
            String typeRepresentation = ((String) e2.getValue()).trim();
            // The length test keeps substring(0, 8) in range: a seven-character type text such as
            // INTEGER skips this branch instead of throwing.
            if (typeRepresentation.length() > 7 && typeRepresentation.substring(0, 8).equalsIgnoreCase("RELATION")) {
                try {
                    HashMap rh = BracketParser.createMapFromNonEscaped(BracketParser.getNameAndMandatoryValueFromNonEscaped(typeRepresentation, 0).getNameValuePair().getValue());
                    if (rh.size() != 1 || !rh.containsKey("HEADING")) {
                        throw new DbmsRuntimeException(429L, new String[]{typeRepresentation, typedName.getEscapedExternalRepresentation()});
                    }
                    Heading2 h2 = parse((String) rh.get("HEADING"), session, heading);
                    components.add(new ComputedAttribute(typedName, h2, "", new LinkedList<>(Arrays.asList(new Argument(1L, h2.getAttributeNames())))));
                } catch (NoOpeningBracketException ex2) {
                    throw new DbmsRuntimeException(429L, new String[]{typeRepresentation, typedName.getEscapedExternalRepresentation()});
                } catch (NoClosingBracketException ex3) {
                    throw new DbmsRuntimeException(429L, new String[]{typeRepresentation, typedName.getEscapedExternalRepresentation()});
                } catch (DuplicateNameException ex4) {
                    throw new DbmsRuntimeException(429L, new String[]{typeRepresentation, typedName.getEscapedExternalRepresentation()});
                }
            } else {
                AbstractDataType type = heading ? session.getType(typeRepresentation) : ServerEngine.resolveType(typeRepresentation, session);
                components.add(new Component(typedName, type, type.getMaxSize()));
            }
        }
        return new Heading2(components);
    }

    private Heading2() {
    }

    /**
     * Registers each attribute under its domain name, turning a duplicate into error 516.
     * Relation-valued attributes become keys and have their descriptor's widths, ranges, offsets,
     * precisions, value types, nullability and defaults stored under their name; all others become
     * non-keys, and scalar ones are also listed in scalarNames. The key, non-key and scalar sets
     * are already created here because field initializers run before the constructor body,
     * wherever the fields appear in the class.
     */
    Heading2(Set componentSet) {
        Iterator i = componentSet.iterator();
        while (i.hasNext()) {
            Attribute a = (Attribute) i.next();
            String attributeName = a.getDomainName();
            try {
                add(attributeName, a);
            } catch (DuplicateException ex) {
                throw new DbmsRuntimeException(516L, new String[]{attributeName});
            }
            if (a.isRelationType()) {
                // The seven descriptor maps are created only when the first relation-valued
                // attribute arrives, so a heading without one leaves them null and their getters
                // return null.
                if (this.keyNames.size() == 0) {
                    this.widths = new IntersectableHashMap();
                    this.ranges = new IntersectableHashMap();
                    this.offsets = new IntersectableHashMap();
                    this.precisions = new IntersectableHashMap();
                    this.valueTypes = new IntersectableHashMap();
                    this.nullables = new IntersectableHashMap();
                    this.defaults = new IntersectableHashMap();
                }
                this.keyNames.add(attributeName);
                // A relation-valued attribute's type is cast to OperatorDescriptor; any other type
                // class fails here with a ClassCastException.
                OperatorDescriptor descriptor = (OperatorDescriptor) a.getType();
                this.widths.put(attributeName, descriptor.getWidths());
                this.ranges.put(attributeName, descriptor.getRanges());
                this.offsets.put(attributeName, descriptor.getOffsets());
                this.precisions.put(attributeName, descriptor.getPrecisions());
                this.valueTypes.put(attributeName, descriptor.getValueTypes());
                this.nullables.put(attributeName, descriptor.getNullables());
                this.defaults.put(attributeName, descriptor.getDefaults());
            } else {
                this.nonKeyNames.add(attributeName);
            }
            if (a.isScalar()) {
                this.scalarNames.add(attributeName);
            }
        }
    }

    /**
     * Walks the declared types depth-first: a type whose getHeading throws TypeIsScalarException
     * is a leaf and its type name goes into the caller's set, while any other type's heading is
     * searched the same way. Repeated names collapse in the set.
     */
    void collectScalarNames(Set names) {
        for (TypeDeclaration d : (Collection<TypeDeclaration>) values()) {
            try {
                ((Heading2) d.getHeading()).collectScalarNames(names);
            } catch (TypeIsScalarException ex) {
                names.add(d.getTypeName());
            }
        }
    }

    /**
     * Only upper-case keys can match, so an attribute stored under a mixed-case name is never
     * found. A miss raises the checked NotFoundException for callers that recover, whereas
     * getAttribute below raises error 445 with the heading's text.
     */
    final Attribute findAttribute(String attributeName) throws NotFoundException {
        String uppercase = attributeName.toUpperCase();
        if (containsKey(uppercase)) {
            return (Attribute) get(uppercase);
        }
        throw new NotFoundException();
    }

    final Attribute getAttribute(String attributeName) {
        String uppercase = attributeName.toUpperCase();
        if (containsKey(uppercase)) {
            return (Attribute) get(uppercase);
        }
        throw new DbmsRuntimeException(445L, new String[]{toString(), uppercase});
    }

    /**
     * Looks up by the escaped external form of the typed name, upper-cased like any other lookup.
     */
    final Attribute getAttributeFor(TypedValue attributeName) {
        return getAttribute(attributeName.getEscapedExternalRepresentation());
    }

    final IntersectableHashMap getValueTypes() {
        return this.valueTypes;
    }

    final IntersectableHashMap getDefaults() {
        return this.defaults;
    }

    final IntersectableHashMap getRanges() {
        return this.ranges;
    }

    final IntersectableHashMap getWidths() {
        return this.widths;
    }

    final IntersectableHashMap getOffsets() {
        return this.offsets;
    }

    final IntersectableHashMap getNullables() {
        return this.nullables;
    }

    final IntersectableHashMap getPrecisions() {
        return this.precisions;
    }

    /**
     * Union needs both headings to have exactly the same names and otherwise throws
     * NotFoundException; on a match the types are reconciled as mergeHeading does.
     */
    Heading2 union(Heading2 other) throws NotFoundException {
        if (keySet().equals(other.keySet())) {
            return mergeHeading(other);
        }
        throw new NotFoundException();
    }

    private HashSet keyNames = new HashSet();
    private HashSet nonKeyNames = new HashSet();

    final Set getKeyNames() {
        return this.keyNames;
    }

    /**
     * Builds a heading over the names of both sides. A shared name first tries unifyWith and falls
     * back to coerceTo; if both fail, the NotFoundException message reads name:leftType:rightType.
     * Names found on only one side are carried over unchanged.
     */
    Heading2 mergeHeading(Heading2 other) throws NotFoundException {
        Set components = new HashSet();
        for (String key : (Set<String>) keySet()) {
            Attribute left = (Attribute) get(key);
            AbstractDataType leftType = left.getType();
            if (other.containsKey(key)) {
                Attribute right = (Attribute) other.get(key);
                AbstractDataType rightType = right.getType();
                AbstractDataType newType = null;
                try {
                    newType = leftType.unifyWith(rightType);
                } catch (NotFoundException ex) {
                    try {
                        newType = leftType.coerceTo(rightType);
                    } catch (NotFoundException ex2) {
                        throw new NotFoundException(key + ':' + leftType.getTypeName() + ':' + rightType.getTypeName());
                    }
                }
                // If the merged type is one of the input types, that side's attribute object is
                // reused. Otherwise a new Component takes the larger of the two indexes.
                if (newType.isScalar()) {
                    if (newType == leftType) {
                        components.add(left);
                    } else if (newType == rightType) {
                        components.add(right);
                    } else {
                        components.add(new Component(left.getAttributeName(), newType, Math.max(left.getIndex(), right.getIndex())));
                    }
                } else {
                    // A non-scalar merged type is handled as two computed attributes: the result
                    // keeps the left nested heading and concatenates the left then the right
                    // argument lists, so one argument on each side gives two.
                    ComputedAttribute cLeft = (ComputedAttribute) left;
                    ComputedAttribute cRight = (ComputedAttribute) right;
                    List leftArgs = cLeft.getItems();
                    List rightArgs = cRight.getItems();
                    List allArgs = new LinkedList(leftArgs);
                    allArgs.addAll(rightArgs);
                    components.add(new ComputedAttribute(left.getAttributeName(), (Heading2) cLeft.getHeading(), "", allArgs));
                }
            } else {
                components.add(left);
            }
        }
        for (String key2 : (Set<String>) other.keySet()) {
            if (!containsKey(key2)) {
                components.add((Attribute) other.get(key2));
            }
        }
        return new Heading2(components);
    }

    final Set getNonKeyNames() {
        return this.nonKeyNames;
    }

    /**
     * Intersect also requires identical name sets but reconciles types with coerceTo alone,
     * without trying unifyWith; a failed coercion propagates as NotFoundException.
     */
    Heading2 intersect(Heading2 other) throws NotFoundException {
        if (keySet().equals(other.keySet())) {
            Set components = new HashSet();
            for (String key : (Set<String>) keySet()) {
                Attribute left = (Attribute) get(key);
                AbstractDataType leftType = left.getType();
                Attribute right = (Attribute) other.get(key);
                AbstractDataType rightType = right.getType();
                AbstractDataType newType = leftType.coerceTo(rightType);
                // The right side is tested first, so when both sides share the same type object
                // the right attribute is kept.
                if (newType == rightType) {
                    components.add(right);
                } else if (newType == leftType) {
                    components.add(left);
                } else {
                    TypedValue attributeName = left.getAttributeName();
                    if (newType.isScalar()) {
                        // Only variable-length scalar types keep an index, the larger of the two;
                        // fixed-length ones use the two-argument constructor.
                        if (newType.hasVariableLength()) {
                            components.add(new Component(attributeName, newType, Math.max(left.getIndex(), right.getIndex())));
                        } else {
                            components.add(new Component(attributeName, newType));
                        }
                    } else {
                        // Non-scalar types are intersected recursively on their nested headings,
                        // and the result gets a fresh single argument listing the nested names.
                        Heading2 tempHeading = ((Heading2) ((ComputedAttribute) left).getHeading()).intersect((Heading2) ((ComputedAttribute) right).getHeading());
                        components.add(new ComputedAttribute(attributeName, tempHeading, "", new LinkedList<>(Arrays.asList(new Argument(1L, tempHeading.getAttributeNames())))));
                    }
                }
            }
            return new Heading2(components);
        }
        throw new NotFoundException();
    }

    private HashSet scalarNames = new HashSet();
    private IntersectableHashMap valueTypes;
    private IntersectableHashMap defaults;
    private IntersectableHashMap ranges;
    private IntersectableHashMap widths;
    private IntersectableHashMap offsets;
    private IntersectableHashMap nullables;
    private IntersectableHashMap precisions;

    /**
     * True once at least one relation-valued attribute has been added.
     */
    final boolean hasKeys() {
        return this.keyNames.size() > 0;
    }

    /**
     * Requires identical name sets, then for each name asks whether the other heading's type has a
     * component named after this heading's type; the first miss returns false. The test runs only
     * from this heading towards the other.
     */
    boolean isCompatibleWith(Heading2 other) {
        if (!keySet().equals(other.keySet())) {
            return false;
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) entrySet()) {
            String key = (String) entry2.getKey();
            AbstractDataType type = ((Attribute) entry2.getValue()).getType();
            if (!((Attribute) other.get(key)).getType().hasComponent(type.getTypeName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The copy receives the map entries only; its key, non-key and scalar sets start empty and its
     * descriptor maps stay null, because the private constructor does none of the set
     * constructor's bookkeeping.
     */
    @Override
    protected IntersectableMap copy() {
        Heading2 copy = new Heading2();
        copy.putAll(this);
        return copy;
    }

    /**
     * Prints braces around space-separated name:typeName pairs, so a single attribute A of type T
     * gives { A:T } and an empty heading gives { }.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{");
        for (Map.Entry entry2 : (Set<Map.Entry>) entrySet()) {
            String attributeName = (String) entry2.getKey();
            Attribute attribute = (Attribute) entry2.getValue();
            result.append(' ').append(attributeName).append(':').append(attribute.getType().getTypeName());
        }
        result.append(" }");
        return result.toString();
    }
}
