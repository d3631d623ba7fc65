package be.LORVAFEN.typeimplementations;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Identifier of a named object of the system (attribute, relvar, type,
 * operator, possrep component ...). <br>
 * <br>
 * Names are case-insensitive, like values of the NAME type: the string is
 * uppercased on creation, so "abc" and "ABC" give the same identifier. <br>
 * <br>
 * Design pattern: Flyweight. Identifiers are only obtained through the
 * get methods, which hand out one pooled instance per name.
 *
 * @see DbmsNameImplementation
 * @see FileNameIdentifier
 */
public final class NameIdentifier implements Comparable<NameIdentifier>, Serializable {

    private static final long serialVersionUID = -5153328837463717455L;

    /**
     * The pool of all identifiers handed out, keyed by their (uppercased)
     * string. Every access synchronises on this map.
     */
    private static final Map pool = new HashMap();

    /**
     * Joins the strings of the identifiers with commas and no spaces, in the
     * iteration order of the collection; an empty collection gives "". For
     * example {A, B} gives "A,B".
     */
    public static String asCSV(Collection nameIdentifiers) {
        StringBuilder result = new StringBuilder();
        // The prefix is empty before the first name and a comma afterwards, so no leading or
        // trailing comma appears.
        String prefix = "";
        for (Iterator iterator = nameIdentifiers.iterator(); iterator.hasNext();) {
            result.append(prefix).append(((NameIdentifier) iterator.next()).getString());
            prefix = ",";
        }
        return result.toString();
    }

    /**
     * Returns the identifier of the given name. The name is uppercased, it is
     * not trimmed (see TrimStringToNameIdentifierTransformer). A null name
     * gives null, so a missing parameter can be tested after the lookup.
     */
    public static NameIdentifier get(String name) {
        if (name == null)
            return null;
        // Uppercasing before the lookup makes every case variant find the same pooled entry.
        final String key = name.toUpperCase();
        // Lookup and insert happen in one synchronized block, so two threads cannot create two
        // instances for the same name.
        synchronized (pool) {
            NameIdentifier result = (NameIdentifier) pool.get(key);
            if (result == null) {
                result = new NameIdentifier(key.intern());
                // result.string equals key, so the entry is stored under the key it was looked up
                // with.
                pool.put(result.string, result);
            }
            return result;
        }
    }

    /**
     * Returns the identifier of the name held by a value of the NAME type.
     */
    public static NameIdentifier get(ValueBuffer nameValueBuffer) {
        return get(DbmsNameImplementation.getJavaString(nameValueBuffer));
    }

    /**
     * The uppercased, interned name.
     */
    private final String string;

    /**
     * The NAME value of this identifier. It is only built when asked for, so
     * identifiers whose text is not a valid NAME (e.g. longer than the NAME
     * type allows) can still be used as keys.
     */
    private transient ValueBuffer valueBuffer;

    private NameIdentifier(String string) {
        this.string = string;
    }

    /**
     * Orders identifiers on their strings, so sorted sets and maps of
     * identifiers list them alphabetically.
     */
    @Override
    public int compareTo(NameIdentifier nameIdentifier) {
        // Strings are already uniformly uppercased, so this is plain String order. It agrees with
        // equals because both use the string alone.
        return string.compareTo(nameIdentifier.string);
    }

    /**
     * Any argument that is not a NameIdentifier, including null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof NameIdentifier && equalsNameIdentifier((NameIdentifier) o));
    }

    /**
     * Pooled identifiers are mostly the same object; the strings decide
     * otherwise (e.g. after deserialisation).
     */
    public boolean equalsNameIdentifier(NameIdentifier nameIdentifier) {
        // Both equals and hashCode depend only on the string, which keeps them consistent across
        // pooled and unpooled instances.
        return this == nameIdentifier || string.equals(nameIdentifier.string);
    }

    /**
     * Returns the name, uppercased.
     */
    public String getString() {
        return string;
    }

    /**
     * Returns the name as a value of the NAME type. A name that is no valid
     * NAME throws IllegalArgumentException.
     */
    public ValueBuffer getValueBuffer() {
        ValueBuffer result = valueBuffer;
        // Not synchronized: two threads may each build a buffer, and the field then keeps one of
        // them.
        if (result == null)
            valueBuffer = result = DbmsNameImplementation.getValueBufferWithoutException(string);
        return result;
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * A deserialised identifier is replaced by the pooled one.
     */
    private Object readResolve() throws ObjectStreamException {
        // get pools the name, so after deserialisation the pooled instance is returned.
        return get(string);
    }

    @Override
    public String toString() {
        return string;
    }
}
