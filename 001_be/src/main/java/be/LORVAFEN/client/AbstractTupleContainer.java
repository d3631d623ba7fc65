/*
 * Holds the heading that every tuple in a container shares, and builds all bulk operations on four
 * primitives that subclasses supply: addTupleWithoutHeadingCheck, removeTuple, iterator and size.
 * The bulk add and remove methods loop over another container and call those primitives once per
 * tuple. The print methods walk iterator() and join each tuple's own print output inside
 * BODY(...), RELATION(...) or Body and Relation XML wrappers. The conversion methods hand the
 * tuples to DBObjectFactory, resolving setter lookups once per target class before any tuple is
 * visited. Output order is always the subclass iterator's order.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.client.jsba.ClassDoesNotImplementDBObjectException;
import be.LORVAFEN.client.jsba.DBObjectFactory;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base class for a container holding tuples.
 */
public abstract class AbstractTupleContainer implements TupleContainer {

    /**
     * The Heading shared by all Tuples in this container.
     */
    private Heading heading;

    /**
     * In any case a Container must be instantiated with a legal Heading, hence this basic constructor.
     */
    public AbstractTupleContainer(Heading heading) {
        // The heading is set only here and this class offers no setter for it; the print methods
        // read this field directly.
        this.heading = heading;
    }

    /**
     * {@inheritDoc}
     */
    public final void addTuplesWithHeadingCheck(TupleContainer tuplesToAdd) {
        // Each tuple is checked on its own, so a mismatch partway through throws after the earlier
        // tuples have already been added.
        for (Iterator i = tuplesToAdd.iterator(); (i.hasNext());) {
            addTupleWithHeadingCheck((Tuple) i.next());
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void addTuplesWithoutHeadingCheck(TupleContainer tuplesToAdd) {
        // Skips the name check entirely and leaves any filtering to the subclass's
        // addTupleWithoutHeadingCheck.
        for (Iterator i = tuplesToAdd.iterator(); (i.hasNext());) {
            addTupleWithoutHeadingCheck((Tuple) i.next());
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void addTupleWithHeadingCheck(Tuple newTuple) {
        // Only the attribute-name sets are compared, not the type declarations or their order: a
        // tuple named {B, A} passes for heading {A, B}, while {A} or {A, B, C} fails.
        if (newTuple.getHeading().keySet().equals(getHeading().keySet())) {
            addTupleWithoutHeadingCheck(newTuple);
        } else {
            // The message comes from the resource key shown, with the tuple and this heading's
            // names as arguments; nothing is added when this branch is taken.
            throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("AbstractRelation.HeadingMismatch"),
                    new Object[] { newTuple, getHeading().keySet() }));
        }
    }

    /**
     * {@inheritDoc}
     */
    public abstract void addTupleWithoutHeadingCheck(Tuple newTuple);

    /**
     * {@inheritDoc}
     */
    public final Heading getHeading() {
        return this.heading;
    }

    /**
     * {@inheritDoc}
     */
    public abstract Iterator iterator();

    /**
     * Prints the escaped tuples without type names, wrapped in a BODY(...) header.
     * @see be.LORVAFEN.client.Tuple#printValueEscapedWithoutTypeNames()
     */
    public final String printBodyEscapedWithBodyHeaderWithoutTypeNames() {
        // The capacity is a hint of 256 characters per tuple; an empty container starts at 0 and
        // still yields BODY().
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("BODY");
        sb.append('(');
        for (Iterator i = this.iterator(); i.hasNext();) {
            // Tuples are appended with no separator, so for AbstractTuple instances the result
            // reads BODY(TUPLE(...)TUPLE(...)) in iterator order.
            sb.append(((Tuple) i.next()).printValueEscapedWithoutTypeNames());
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Prints the escaped tuples with type names, wrapped in a BODY(...) header.
     * @see be.LORVAFEN.client.Tuple#printValueEscapedWithTypeNames()
     */
    public final String printBodyEscapedWithBodyHeaderWithTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("BODY");
        sb.append('(');
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueEscapedWithTypeNames());
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Prints the escaped tuples without type names and without a BODY header.
     */
    public final String printBodyEscapedWithoutBodyHeaderWithoutTypeNames() {
        // Same walk as the headed version but without the BODY( and ) wrapper, so an empty
        // container gives an empty string.
        StringBuilder sb = new StringBuilder(256 * size());
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueEscapedWithoutTypeNames());
        }
        return sb.toString();
    }

    /**
     * Prints the escaped tuples with type names and without a BODY header.
     */
    public final String printBodyEscapedWithoutBodyHeaderWithTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueEscapedWithTypeNames());
        }
        return sb.toString();
    }

    /**
     * Prints the tuples without type names, wrapped in a BODY(...) header.
     * @see be.LORVAFEN.client.Tuple#printValueWithoutTypeNames()
     */
    public final String printBodyWithBodyHeaderWithoutTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("BODY");
        sb.append('(');
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueWithoutTypeNames());
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Prints the tuples with type names, wrapped in a BODY(...) header.
     * @see be.LORVAFEN.client.Tuple#printValueWithTypeNames()
     */
    public final String printBodyWithBodyHeaderWithTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("BODY");
        sb.append('(');
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueWithTypeNames());
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Prints the tuples without type names and without a BODY header.
     * @see be.LORVAFEN.client.Tuple#printValueWithoutTypeNames()
     */
    public final String printBodyWithoutBodyHeaderWithoutTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueWithoutTypeNames());
        }
        return sb.toString();
    }

    /**
     * Prints the tuples with type names and without a BODY header.
     */
    public final String printBodyWithoutBodyHeaderWithTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueWithTypeNames());
        }
        return sb.toString();
    }

    /**
     * Prints the tuples as XML, wrapped in a Body element.
     */
    public final String printBodyXMLWithBodyHeader() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("<Body>");
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueXML());
        }
        sb.append("</Body>");
        return sb.toString();
    }

    /**
     * Prints the tuples as XML without a Body element.
     */
    public final String printBodyXMLWithoutBodyHeader() {
        // Concatenates one Tuple element per tuple with no enclosing root, so with more than one
        // tuple the result is a fragment rather than a single XML element.
        StringBuilder sb = new StringBuilder(256 * size());
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueXML());
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printValueEscapedWithoutTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("RELATION");
        sb.append('(');
        // The heading text is appended straight before BODY with no separator, giving
        // RELATION(headingBODY(...)); any delimiter between them comes from heading.print() alone.
        sb.append(heading.print());
        sb.append("BODY");
        sb.append('(');
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueEscapedWithoutTypeNames());
        }
        sb.append(')');
        sb.append(')');
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printValueEscapedWithTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("RELATION");
        sb.append('(');
        sb.append(heading.print());
        sb.append("BODY");
        sb.append('(');
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueEscapedWithTypeNames());
        }
        sb.append(')');
        sb.append(')');
        return sb.toString();
    }
    
    /**
     * {@inheritDoc}
     */
    public final String printValueWithoutTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("RELATION");
        sb.append('(');
        sb.append(heading.print());
        sb.append("BODY");
        sb.append('(');
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueWithoutTypeNames());
        }
        sb.append(')');
        sb.append(')');
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printValueWithTypeNames() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("RELATION");
        sb.append('(');
        sb.append(heading.print());
        sb.append("BODY");
        sb.append('(');
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueWithTypeNames());
        }
        sb.append(')');
        sb.append(')');
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public final String printValueXML() {
        StringBuilder sb = new StringBuilder(256 * size());
        sb.append("<Relation>");
        // Unlike the text variants, the heading is rendered through printXML so it sits as XML
        // ahead of the Body element inside Relation.
        sb.append(heading.printXML());
        sb.append("<Body>");
        for (Iterator i = this.iterator(); i.hasNext();) {
            sb.append(((Tuple) i.next()).printValueXML());
        }
        sb.append("</Body>");
        sb.append("</Relation>");
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public abstract boolean removeTuple(Tuple tupleToRemove);

    /**
     * {@inheritDoc}
     */
    public final int removeTuples(TupleContainer tuplesToRemove) {
        // Counts only removals that reported success: a tuple absent here, or one already removed
        // earlier in the same call, adds nothing, so the count can be less than the other
        // container's size.
        int counter = 0;
        for (Iterator i = tuplesToRemove.iterator(); (i.hasNext());) {
            if (removeTuple((Tuple) i.next())) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * {@inheritDoc}
     */
    public abstract int size();

    /**
     * {@inheritDoc}
     */
    public final Object[] toObjectArray(Class dbo) throws ConstructorMissingException,
            SettersMissingException,
            ClassDoesNotImplementDBObjectException {
        return DBObjectFactory.getObjectArray(this, dbo);
    }

    /**
     * {@inheritDoc}
     */
    public final Object[] toObjectArrayIgnoringMissingSetters(Class dbo) throws ConstructorMissingException,
            ClassDoesNotImplementDBObjectException {
        return DBObjectFactory.getObjectArrayIgnoringMissingSetters(this, dbo);
    }

    /**
     * {@inheritDoc}
     */
    public final Collection toObjectCollection(Class dbo) throws ConstructorMissingException,
            SettersMissingException,
            ClassDoesNotImplementDBObjectException {
        return DBObjectFactory.getObjectCollection(this, dbo);
    }

    /**
     * {@inheritDoc}
     */
    public final Collection toObjectCollectionIgnoringMissingSetters(Class dbo) throws ConstructorMissingException,
            ClassDoesNotImplementDBObjectException {
        // Called before any tuple is visited and its result discarded, so any exception it raises
        // for the class ends the conversion before an object is built.
        DBObjectFactory.getPublicNoArgConstructor(dbo);
        // The setter lookup is resolved once against this heading and reused for every tuple;
        // unlike toObjectsCollection, no check is made that each attribute has a setter.
        HashMap setterMethodMap = DBObjectFactory.getSetterMethods(dbo, heading);
        Collection objects = new ArrayList();
        for (Iterator i = this.iterator(); i.hasNext();) {
            Tuple tuple = (Tuple) i.next();
            objects.add(DBObjectFactory.getObject(tuple, dbo, setterMethodMap));
        }
        return objects;
    }

    /**
     * {@inheritDoc}
     */
    public final Map[] toObjectsArray(Class[] dbos) throws ConstructorMissingException,
            SettersMissingException,
            ClassDoesNotImplementDBObjectException {
        // Builds the collection and copies it into an array in the same iteration order, one
        // element per tuple.
        return (Map[]) toObjectsCollection(dbos).toArray(new Map[0]);
    }

    /**
     * {@inheritDoc}
     */
    public final Collection toObjectsCollection(Class[] dbos) throws ConstructorMissingException,
            SettersMissingException,
            ClassDoesNotImplementDBObjectException {
        Set headingAttributeNames = getHeading().keySet();
        // A copy is taken so crossing off covered names never touches the set returned by the
        // heading.
        HashSet outstandingHeadingAttributeNames = new HashSet();
        outstandingHeadingAttributeNames.addAll(headingAttributeNames);
        Map matchMap = new HashMap();
        // Per class, the constructor is looked up first and the setters second; names found among
        // any setter map's keys are crossed off, so the classes together must cover the heading.
        // Example: heading {A, B, C}, class X with setters for A and B and class Y for C leaves
        // nothing outstanding; drop Y and the exception text is [C]. A class listed twice
        // overwrites its earlier matchMap entry.
        for (int dboCounter = 0; dboCounter < dbos.length; dboCounter++) {
            DBObjectFactory.getPublicNoArgConstructor(dbos[dboCounter]);
            HashMap setterMethodMap = DBObjectFactory.getSetterMethods(dbos[dboCounter], heading);
            matchMap.put(dbos[dboCounter], setterMethodMap);
            outstandingHeadingAttributeNames.removeAll(setterMethodMap.keySet());
        }
        // This check runs before any tuple is converted, so either every attribute has a setter
        // somewhere or no objects are produced; with an empty class array every name stays
        // outstanding, so only an empty heading passes.
        if (outstandingHeadingAttributeNames.size() > 0) {
            throw new SettersMissingException(outstandingHeadingAttributeNames.toString());
        }
        Collection objects = new ArrayList();
        for (Iterator i = this.iterator(); i.hasNext();) {
            Tuple tuple = (Tuple) i.next();
            // Each tuple yields one entry, built from the per-class setter maps gathered above.
            objects.add(DBObjectFactory.toObjects(tuple, matchMap));
        }
        return objects;
    }

    /**
     * {@inheritDoc}
     */
    public final String toString() {
        // The text form is the unescaped, untyped RELATION(...) print, and the method is final so
        // every subclass shares it.
        return printValueWithoutTypeNames();
    }

}
