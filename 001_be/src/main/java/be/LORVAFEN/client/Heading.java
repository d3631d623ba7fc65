/*
 * Describes a relation heading as a map from attribute name to TypeDeclaration, where an attribute
 * whose type name is "relation" (any case) carries a nested Heading. Attributes are added through
 * the add overloads, read back by name, and compared by name and type name. The text, XML and
 * stream outputs all walk the entries and recurse into nested headings, so they share one layout
 * rule. Sub-headings are built by the superclass's minus and intersect, given Heading.class.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.IntersectableLinkedHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.NotFoundException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class Heading extends IntersectableLinkedHashMap {
    public Heading() {
    }

    /**
     * Returns a Heading rather than the superclass type; putAll copies the entries, so the
     * TypeDeclaration values are shared with this heading.
     */
    @Override
    protected IntersectableMap copy() {
        Heading x = new Heading();
        x.putAll(this);
        return x;
    }

    public final void add(String attrName, Heading dataHeading) throws DuplicateException {
        this.add(attrName, new NonScalarTypeDeclaration(dataHeading));
    }

    public final void add(String attrName, String scalarTypeName) throws DuplicateException {
        this.add(attrName, new ScalarTypeDeclaration(scalarTypeName));
    }

    /**
     * Rejects an existing name instead of overwriting it; both convenience overloads route here,
     * so no path replaces an attribute.
     */
    public final void add(String attrName, final TypeDeclaration typeDecl) throws DuplicateException {
        if (this.containsKey(attrName)) {
            throw new DuplicateException(attrName);
        }
        super.put(attrName, typeDecl);
    }

    public final Set getAttributeNames() {
        return super.keySet();
    }

    /**
     * Throws NotFoundException for an unknown name; for a known name the TypeDeclaration's
     * getHeading decides, and it declares TypeIsScalarException.
     */
    public final Heading getHeading(final String attributeName) throws TypeIsScalarException, NotFoundException {
        if (!this.containsKey(attributeName)) {
            throw new NotFoundException(attributeName);
        }
        return ((TypeDeclaration) this.get(attributeName)).getHeading();
    }

    public final String getTypeName(final String attributeName) throws NotFoundException {
        if (!this.containsKey(attributeName)) {
            throw new NotFoundException(attributeName);
        }
        return ((TypeDeclaration) this.get(attributeName)).getTypeName();
    }

    /**
     * Needs identical attribute name sets and equal type names per attribute, compared
     * case-sensitively; for relation attributes only the type name is compared, not the nested
     * headings.
     */
    public final boolean isStrictUnionCompatibleWith(Heading headingB) {
        if (!this.keySet().equals(headingB.keySet())) {
            return false;
        }
        for (final Object o : this.keySet()) {
            final String attrName = (String) o;
            // The name sets were already found equal, so a NotFoundException here cannot arise; it
            // is rethrown unchecked.
            try {
                if (!this.getTypeName(attrName).equals(headingB.getTypeName(attrName))) {
                    return false;
                }
            } catch (NotFoundException nfe) {
                throw new RuntimeException(nfe);
            }
        }//loop over all attributes
        return true;
    }

    /**
     * Convey a textual representation of this Heading.
     * Instantiate the StringBuilder with an initialCapacity that is an educated
     * guess of the length of the output string.
     *
     * @return a textual representation.
     */
    public final String print() {
        // For an empty heading the capacity is 0 and the builder just grows.
        StringBuilder ret = new StringBuilder(60 * this.size());
        ret.append("HEADING(");
        for (final Object o : this.entrySet()) {
            final Map.Entry me = (Map.Entry) o;
            String attrName = (String) me.getKey();
            String attrTypeName = ((TypeDeclaration) me.getValue()).getTypeName();
            ret.append(attrName).append('(').append(attrTypeName);
            // Example: a scalar "a" of type "integer" and a relation "r" whose heading has "b" of
            // type "string" give HEADING(a(integer)r(relation(HEADING(b(string))))), with no
            // separator between attributes.
            if (attrTypeName.equalsIgnoreCase("relation")) {
                try {
                    ret.append('(').append(getHeading(attrName).print()).append(')');
                } catch (NotFoundException x) {
                    throw new RuntimeException(x);//this is an impossible exception
                } catch (TypeIsScalarException x) {
                    throw new RuntimeException(x);
                }
            }
            ret.append(')');
        }
        ret.append(')');
        return ret.toString();
    }

    /**
     * Convey an XML representation of this Heading.
     * Instantiate the StringBuilder with an initialCapacity that is an educated
     * guess of the length of the output string.
     *
     * @return an XML representation.
     */
    public final String printXML() {
        StringBuilder ret = new StringBuilder(60 * this.size());
        ret.append("<Heading>");
        for (final Object o : this.entrySet()) {
            final Map.Entry me = (Map.Entry) o;
            String attrName = (String) me.getKey();
            String attrTypeName = ((TypeDeclaration) me.getValue()).getTypeName();
            // A scalar attribute becomes <a>integer</a>; a relation becomes
            // <r><Relation><Heading>...</Heading></Relation></r>.
            ret.append('<').append(attrName).append('>');
            if (attrTypeName.equalsIgnoreCase("relation")) {
                try {
                    ret.append("<Relation>").append(getHeading(attrName).printXML()).append("</Relation>");
                } catch (NotFoundException x) {
                    throw new RuntimeException(x);//this is an impossible exception
                } catch (TypeIsScalarException x) {
                    throw new RuntimeException(x);
                }
            } else {
                ret.append(attrTypeName);
            }
            ret.append("</").append(attrName).append('>');
        }
        ret.append("</Heading>");
        return ret.toString();
    }

    /**
     * Delegates to the superclass's minus with Heading.class; its checked InstantiationException
     * and IllegalAccessException are rethrown unchecked.
     */
    public final Heading subHeadingExcluding(Set toBeExcluded) {
        try {
            return (Heading) super.minus(toBeExcluded, Heading.class);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pattern as subHeadingExcluding, using the superclass's intersect.
     */
    public final Heading subHeadingIncluding(Set toBeIncluded) {
        try {
            return (Heading) super.intersect(toBeIncluded, Heading.class);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the attribute count as a 4-byte int, then for each entry its name and type name via
     * writeSmallUTF, and for a relation its nested heading right after, in the same format; a
     * reader must consume fields in exactly this order.
     */
    public final void toStream1_0(DataOutputStream out) throws IOException {
        out.writeInt(this.size());
        for (final Object o : this.entrySet()) {
            final Map.Entry me = (Map.Entry) o;
            String attrName = (String) me.getKey();
            String attrTypeName = ((TypeDeclaration) me.getValue()).getTypeName();
            MyDataOutputStream.writeSmallUTF(attrName, out);
            MyDataOutputStream.writeSmallUTF(attrTypeName, out);
            if (attrTypeName.equalsIgnoreCase("relation")) {
                try {
                    this.getHeading(attrName).toStream1_0(out);
                } catch (NotFoundException e) {
                    throw new RuntimeException(e);
                } catch (TypeIsScalarException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
