/*
 * Stores a tuple's attribute values as escaped strings keyed by attribute name and serves both
 * escaped and unescaped forms. The constructor unescapes every value once through
 * BracketParser.unMeta and caches only those that change, which value() consults before falling
 * back to the escaped map. rvaValue parses an attribute declared with a non-scalar type into a new
 * relation whose tuples are themselves ClientTuples built from the parsed text.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * An implementation of the Tuple interface for usage on the client side, which means the attribute values are stored as Strings.
 * <p>
 * The values are held entity escaped; the unescaped value String is returned by {@link #value(String)}.
 */
public class ClientTuple extends AbstractTuple {

    /**
     * Escaped values as passed in; the reference is kept, not copied, and values() returns this
     * same map.
     */
    private IntersectableMap valueMap;

    /**
     * Stays null until some value unescapes to a different string, so tuples without escapes
     * allocate no map.
     */
    private HashMap unescapedValues;

    /**
     * Constructor for instances of this type.
     * @param values
     *            an IntersectableHashMap instance with escaped values
     * @param heading
     *            the Heading for the Values
     */
    public ClientTuple(IntersectableMap values, Heading heading) {
        super(heading);
        valueMap = values;
        // Unescaped values are computed once here and only kept where they differ from the escaped ones.
        for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String attvalue = (String) entry.getValue();
            try {
                // An equal result means nothing was escaped and nothing is cached; escape errors
                // surface as IllegalArgumentException naming the original exception's class, so a
                // tuple with a bad escape is never constructed.
                String unescapedValue = BracketParser.unMeta(attvalue);
                if (!unescapedValue.equals(attvalue)) {
                    if (unescapedValues == null) {
                        unescapedValues = new HashMap();
                    }
                    String attname = (String) entry.getKey();
                    unescapedValues.put(attname, unescapedValue);
                }
            } catch (InvalidEscapedCharacterException e) {
                throw new IllegalArgumentException(e.getClass().getName() + " : " + e.getMessage());
            } catch (MissingEscapedCharacterException e) {
                throw new IllegalArgumentException(e.getClass().getName() + " : " + e.getMessage());
            }
        }
    }

    public String escapedValue(String attName) {
        return (String) valueMap.get(attName);
    }

    public AbstractRelation rvaValue(String attName) {
        Heading relationHeading = getHeading();
        TypeDeclaration typeDeclaration = (TypeDeclaration) relationHeading.get(attName);
        // An attribute missing from the heading or declared with a scalar type is rejected before
        // any parsing.
        if (typeDeclaration == null || !(typeDeclaration instanceof NonScalarTypeDeclaration)) {
            throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("ClientTuple.NotNonScalar"), //$NON-NLS-1$
                    new String[] { attName, relationHeading.toString() }));
        }
        NonScalarTypeDeclaration ntd = (NonScalarTypeDeclaration) typeDeclaration;
        String rvaOrRelationEscapedString = escapedValue(attName);
        rvaOrRelationEscapedString = rvaOrRelationEscapedString.trim();
        try {
            // The value is trimmed and, if its first name(value) group is named BODY in any letter
            // case, replaced by that group's trimmed content; otherwise the whole string is split
            // as it is.
            NameValueResult nvrx = BracketParser.getNameValueFromEscaped(rvaOrRelationEscapedString, 0);
            // A relation value may be wrapped in BODY(...); if so, only its content is parsed.
            if (nvrx.getNameValuePair().getName().equalsIgnoreCase("BODY")) {
                rvaOrRelationEscapedString = nvrx.getNameValuePair().getValue();
                rvaOrRelationEscapedString = rvaOrRelationEscapedString.trim();
            }
        } catch (NoClosingBracketException e1) {
            // Parser failures here and below are rethrown unchecked, wrapping the original
            // exception.
            throw new RuntimeException(e1);
        } catch (InvalidEscapedCharacterException e1) {
            throw new RuntimeException(e1);
        } catch (MissingEscapedCharacterException e1) {
            throw new RuntimeException(e1);
        }

        LinkedList listRepresentingRelation;
        try {
            // Each list element is then parsed as the text of one nested tuple.
            listRepresentingRelation = BracketParser.createListFromEscaped(rvaOrRelationEscapedString);
        } catch (NoClosingBracketException e2) {
            throw new RuntimeException(e2);
        } catch (InvalidEscapedCharacterException e2) {
            throw new RuntimeException(e2);
        } catch (MissingEscapedCharacterException e2) {
            throw new RuntimeException(e2);
        } catch (NoOpeningBracketException e2) {
            throw new RuntimeException(e2);
        }

        // Nested tuples use the heading from the type declaration, not this tuple's heading.
        Heading rvaHeading = ntd.getHeading();

        AbstractRelation rva = new InsertionOrderRelation(rvaHeading);
        for (Iterator i = listRepresentingRelation.iterator(); i.hasNext();) {
            String rvaTupleString = (String) i.next();

            IntersectableMap tupleMap = new IntersectableHashMap();
            try {
                // Reads name(value) pairs one after another; each call returns the position after
                // its pair, so the loop stops once that position reaches the string's end.
                for (int x = 0; x < rvaTupleString.length();) {
                    NameValueResult nvrx = BracketParser.getNameAndMandatoryValueFromEscaped(rvaTupleString, x);
                    String name = nvrx.getNameValuePair().getName();
                    String value = nvrx.getNameValuePair().getValue();
                    x = nvrx.getNextParsePos();
                    tupleMap.put(name, value);
                }
            } catch (NoClosingBracketException e) {
                throw new RuntimeException(e);
            } catch (InvalidEscapedCharacterException e) {
                throw new RuntimeException(e);
            } catch (MissingEscapedCharacterException e) {
                throw new RuntimeException(e);
            } catch (NoOpeningBracketException aNoOpeningBracketException) {
                throw new RuntimeException(aNoOpeningBracketException);
            }

            Tuple rvaTuple = new ClientTuple(tupleMap, rvaHeading);
            // The name check throws IllegalArgumentException if a nested tuple's names differ from
            // the declared heading, and the partly built relation is then never returned.
            rva.addTupleWithHeadingCheck(rvaTuple);
        }

        return rva;
    }

    public IntersectableMap values() {
        return valueMap;
    }

    public String value(String attName) {
        // Cached unescaped text is returned when present; otherwise the escaped value is returned,
        // which for uncached names already equals its unescaped form.
        return (unescapedValues == null) ? escapedValue(attName)
                : (unescapedValues.containsKey(attName)) ? (String) unescapedValues.get(attName) : escapedValue(attName);
    }

}
