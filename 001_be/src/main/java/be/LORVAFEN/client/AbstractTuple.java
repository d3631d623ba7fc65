package be.LORVAFEN.client;

import be.LORVAFEN.client.jsba.ClassDoesNotImplementDBObjectException;
import be.LORVAFEN.client.jsba.DBObjectFactory;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This abstract Tuple implementation gives Tuples the ability to print their values in a range of formats, such as XML or their
 * native form. Extending classes supply the attribute values.<br> This class provides a constructor to setup a valid heading.
 * @see be.LORVAFEN.client.Tuple
 */
public abstract class AbstractTuple implements Tuple {

    /**
     * The <code>Heading</code> of this <code>Tuple</code>.
     */
    private Heading heading;

    /**
     * The constructor requiring a valid <code>Heading</code> object.
     * @param heading
     *            the <code>Heading</code> to associate with this <code>Tuple</code>
     */
    public AbstractTuple(Heading heading) {
        // The heading decides which attributes are printed and in what order, since every print
        // method walks its entry set.
        this.heading = heading;
    }

    /**
     * An abstract method, intended to return the Tuple's entity escaped string value for a given attribute name. This can be a method
     * that returns the value directly from a <code>Map</code>, without any further processing.
     * @param name
     *            the name of the attribute which value needs to be returned
     * @return the entity escaped String value associated with the give attribute
     */
    public abstract String escapedValue(String name);

    /**
     * {@inheritDoc}
     */
    public final Heading getHeading() {
        return heading;
    }

    /**
     * Same as {@link #printBodyValueWithoutTypeNames()}.
     */
    public final String printBodyValueWithoutPossrepNames() {
        return printBodyValueWithoutTypeNames();
    }
    
    /**
     * {@inheritDoc}
     */
    public final String printBodyValueWithoutTypeNames() {
        // Attributes are written back to back with no separator: a heading with A and B and values
        // 1 and x gives "A(1)B(x)". An empty heading gives an empty string. The 256 is only an
        // initial capacity.
        StringBuilder sb = new StringBuilder(256);
        for (Iterator i = getHeading().entrySet().iterator(); i.hasNext();) {
            Map.Entry header_entry = (Map.Entry) i.next();
            String attName = (String) header_entry.getKey();
            sb.append(attName);
            sb.append('(');
            sb.append(value(attName));
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printBodyValueWithTypeNames() {
        StringBuilder sb = new StringBuilder(256);
        for (Iterator i = getHeading().entrySet().iterator(); i.hasNext();) {
            Map.Entry header_entry = (Map.Entry) i.next();
            String attName = (String) header_entry.getKey();
            // Each heading value must be a TypeDeclaration, or the cast throws ClassCastException.
            // With type name T the result looks like "A(T(1))".
            String typeName = ((TypeDeclaration) header_entry.getValue()).getTypeName();
            sb.append(attName);
            sb.append('(');
            sb.append(typeName);
            sb.append('(');
            sb.append(value(attName));
            sb.append(')');
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printBodyValueXML() {
        StringBuilder sb = new StringBuilder(256);
        Set entrySet = getHeading().entrySet();
        for (Iterator i = entrySet.iterator(); i.hasNext();) {
            Map.Entry header_entry = (Map.Entry) i.next();
            String attName = (String) header_entry.getKey();
            sb.append('<');
            sb.append(attName);
            sb.append('>');
            // The unescaped value is taken and then encoded by EntityRefs.toXML. The XML therefore
            // carries plain text encoded once, rather than the tuple's escaped form.
            sb.append(EntityRefs.toXML(value(attName)));
            sb.append("</");
            sb.append(attName);
            sb.append('>');
        }
        return sb.toString();
    }

    /**
     * Same as {@link #printEscapedBodyValueWithoutTypeNames()}.
     */
    public final String printEscapedBodyValueWithoutPossrepNames() {
        return printEscapedBodyValueWithoutTypeNames();
    }
    
    /**
     * {@inheritDoc}
     */
    public final String printEscapedBodyValueWithoutTypeNames() {
        StringBuilder sb = new StringBuilder(256);
        for (Iterator i = getHeading().entrySet().iterator(); i.hasNext();) {
            Map.Entry header_entry = (Map.Entry) i.next();
            String attName = (String) header_entry.getKey();
            sb.append(attName);
            sb.append('(');
            // Unlike the unescaped variant, the stored escaped text is written as is.
            sb.append(escapedValue(attName));
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printEscapedBodyValueWithTypeNames() {
        StringBuilder sb = new StringBuilder(256);
        for (Iterator i = getHeading().entrySet().iterator(); i.hasNext();) {
            Map.Entry header_entry = (Map.Entry) i.next();
            String attName = (String) header_entry.getKey();
            String typeName = ((TypeDeclaration) header_entry.getValue()).getTypeName();
            sb.append(attName);
            sb.append('(');
            sb.append(typeName);
            sb.append('(');
            sb.append(escapedValue(attName));
            sb.append(')');
            sb.append(')');
        }
        return sb.toString();
    }
    
    /**
     * Same as {@link #printValueEscapedWithoutTypeNames()}.
     */
    public final String printEscapedValueWithoutPossrepNames() {
        return printValueEscapedWithoutTypeNames();
    }

    /**
     * {@inheritDoc}
     */
    public final String printValueEscapedWithoutTypeNames() {
        StringBuilder sb = new StringBuilder(256);
        // Wraps the body in TUPLE(...), e.g. "TUPLE(A(1)B(x))". An empty heading gives "TUPLE()".
        sb.append("TUPLE");
        sb.append('(');
        sb.append(printEscapedBodyValueWithoutTypeNames());
        sb.append(')');
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printValueEscapedWithTypeNames() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("TUPLE");
        sb.append('(');
        sb.append(printEscapedBodyValueWithTypeNames());
        sb.append(')');
        return sb.toString();
    }

    /**
     * Same as {@link #printValueWithoutTypeNames()}.
     */
    public final String printValueWithoutPossrepNames() {
        return printValueWithoutTypeNames();
    }
    
    /**
     * {@inheritDoc}
     */
    public final String printValueWithoutTypeNames() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("TUPLE");
        sb.append('(');
        sb.append(printBodyValueWithoutTypeNames());
        sb.append(')');
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printValueWithTypeNames() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("TUPLE");
        sb.append('(');
        sb.append(printBodyValueWithTypeNames());
        sb.append(')');
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printValueXML() {
        StringBuilder sb = new StringBuilder(256);
        // Example shape: "<Tuple><A>1</A></Tuple>".
        sb.append("<Tuple>");
        sb.append(printBodyValueXML());
        sb.append("</Tuple>");
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final Object toObject(Class dbo) throws ConstructorMissingException,
            SettersMissingException,
            ClassDoesNotImplementDBObjectException {
        // Conversion to an object of class dbo is left entirely to DBObjectFactory.
        return DBObjectFactory.getObject(this, dbo);
    }
    
    /**
     * {@inheritDoc}
     */
    public final Map toObjects(Class[] dbos) throws ConstructorMissingException,
            SettersMissingException,
            ClassDoesNotImplementDBObjectException {
        // One tuple may fill several classes, and the returned map comes from
        // DBObjectFactory.getObjects.
        return DBObjectFactory.getObjects(this, dbos);
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Shows the values map, not the TUPLE(...) form the print methods build.
        return values().toString();
    }

    /**
     * An abstract method, intended to return a Tuple's value String for a given attribute name. Note that the String this method
     * returns must not contain entity encoded characters.
     * @param name
     *            the name of the attribute which value needs to be returned
     * @return the String representation associated with the give attribute and without entity characters
     */
    public abstract String value(String name);

    /**
     * {@inheritDoc}
     */
    public abstract IntersectableMap values();
    
}
