package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DmlAddCommand;
import be.LORVAFEN.client.DmlAssertCommand;
import be.LORVAFEN.client.DmlAssignmentCommand;
import be.LORVAFEN.client.DmlDeleteCommand;
import be.LORVAFEN.client.DmlMultipleAssignmentCommand;
import be.LORVAFEN.client.DmlUnassertCommand;

public abstract class AbstractDBObject implements DBObject
{

    /**
     * Creates a {@link be.LORVAFEN.client.DmlAddCommand} for the relationship
     * variable named <code>relvarName</code> when an addition is to be executed
     * for the indicated <code>dbobject</code>.
     */
    public static DmlAddCommand dbAddCommand(String relvarName, DBObject dbobject)
    {
        return new DmlAddCommand(relvarName, dbobject);
    }

    /**
     * Creates a {@link be.LORVAFEN.client.DmlAssertCommand} for the
     * relationship variable named <code>relvarName</code> when an addition is
     * to be executed for the indicated <code>dbobject</code>.
     */
    public static DmlAssertCommand dbAssertCommand(String relvarName, DBObject dbobject)
    {
        return new DmlAssertCommand(relvarName, dbobject);
    }

    /**
     * Creates a {@link be.LORVAFEN.client.DmlDeleteCommand} for the
     * relationship variable named <code>relvarName</code> when a deletion is
     * to be executed for the indicated <code>dbobject</code>.
     */
    public static DmlDeleteCommand dbDeleteCommand(String relvarName, DBObject dbobject)
    {
        return new DmlDeleteCommand(relvarName, dbobject);
    }

    /**
     * Creates a {@link be.LORVAFEN.client.DmlUnassertCommand} for the
     * relationship variable named <code>relvarName</code> when an attempt to
     * remove the predicate corresponding to the indicated <code>dbobject</code>
     * is to be executed.
     */
    public static DmlUnassertCommand dbUnAssertCommand(String relvarName, DBObject dbobject)
    {
        return new DmlUnassertCommand(relvarName, dbobject);
    }


    /**
     * Returns a {@link DmlAddCommand} for an addition operation, based on the
     * assumption that the class implementing this interface has been annotated
     * for a single relvar using the @ForRelvars annotation. If this can
     * not be assured, one of the other dbAddCommand(...) signatures must be
     * used.
     */
    public final DmlAddCommand dbAddCommand()
    {
        // getClass() gives the concrete subclass, so the annotation must sit on that subclass; an
        // annotation only on a superclass is found only if ForRelvars is declared @Inherited.
        final Class<? extends AbstractDBObject> clazz = getClass();
        ForRelvars annotation = (ForRelvars) clazz.getAnnotation(ForRelvars.class);

        // A missing annotation fails the same way as a wrong count, only without the list of
        // names.
        if (annotation == null)
        {
            throw new DBObjectNotAnnotatedForASingleRelvarException();
        }

        String[] relvarnames = annotation.relvarNames();
        // Zero names fail here too, not only two or more, so an empty relvarNames list cannot
        // yield a command.
        if (relvarnames.length != 1)
            throw new DBObjectNotAnnotatedForASingleRelvarException(relvarnames);
        return new DmlAddCommand(relvarnames[0], this);
    }

    /**
     * Returns a {@link DmlAddCommand} for an addition operation on the indicated relvar.
     */
    public final DmlAddCommand dbAddCommand(String relvarName)
    {
        return new DmlAddCommand(relvarName, this);
    }

    /**
     * Returns a {@link DmlAssignmentCommand} for an addition operation, based
     * on the assumption that the class implementing this interface has been
     * annotated with at least one relvar, using the @ForRelvars
     * annotation.
     */
    public final DmlAssignmentCommand dbAddCommandAll()
    {
        final Class<? extends AbstractDBObject> clazz = getClass();
        ForRelvars annotation = (ForRelvars) clazz.getAnnotation(ForRelvars.class);

        if (annotation == null)
        {
            throw new DBObjectNotAnnotatedForASingleRelvarException();
        }

        String[] relvarnames = annotation.relvarNames();
        // The single-name case skips the wrapper, so callers get a DmlAddCommand when there is one
        // relvar and a DmlMultipleAssignmentCommand otherwise.
        if (relvarnames.length == 1)
            return new DmlAddCommand(relvarnames[0], this);

        // With an empty relvarNames list this builds a multiple assignment of zero commands rather
        // than throwing.
        DmlAddCommand[] cmds = new DmlAddCommand[relvarnames.length];

        // Commands keep the annotation's order of relvar names, and every one refers to this same
        // object.
        for (int i = 0; i < relvarnames.length; i++)
        {
            cmds[i] = new DmlAddCommand(relvarnames[i], this);
        }

        return new DmlMultipleAssignmentCommand(cmds);
    }

    /**
     * Returns a {@link DmlAssertCommand} for an addition operation, based on
     * the assumption that the class implementing this interface has been
     * annotated for a single relvar using the @ForRelvars annotation. If
     * this can not be assured, one of the other dbAssertCommand(...) signatures
     * must be used.
     */
    public final DmlAssertCommand dbAssertCommand()
    {
        final Class<? extends AbstractDBObject> clazz = getClass();
        ForRelvars annotation = (ForRelvars) clazz.getAnnotation(ForRelvars.class);

        if (annotation == null)
        {
            throw new DBObjectNotAnnotatedForASingleRelvarException();
        }

        String[] relvarnames = annotation.relvarNames();
        if (relvarnames.length != 1)
            throw new DBObjectNotAnnotatedForASingleRelvarException(relvarnames);
        return new DmlAssertCommand(relvarnames[0], this);
    }

    /**
     * Returns a {@link DmlAssertCommand} for an addition operation on the indicated relvar.
     */
    public final DmlAssertCommand dbAssertCommand(String relvarName)
    {
        return new DmlAssertCommand(relvarName, this);
    }

    /**
     * Returns a {@link DmlAssignmentCommand} for an addition operation, based on
     * the assumption that the class implementing this interface has been
     * annotated with at least one relvar, using the @ForRelvars
     * annotation.
     */
    public final DmlAssignmentCommand dbAssertCommandAll()
    {
        final Class<? extends AbstractDBObject> clazz = getClass();
        ForRelvars annotation = (ForRelvars) clazz.getAnnotation(ForRelvars.class);

        if (annotation == null)
        {
            throw new DBObjectNotAnnotatedForASingleRelvarException();
        }

        String[] relvarnames = annotation.relvarNames();
        if (relvarnames.length == 1)
            return new DmlAssertCommand(relvarnames[0], this);

        DmlAssertCommand[] cmds = new DmlAssertCommand[relvarnames.length];

        for (int i = 0; i < relvarnames.length; i++)
        {
            cmds[i] = new DmlAssertCommand(relvarnames[i], this);
        }

        return new DmlMultipleAssignmentCommand(cmds);
    }

    /**
     * Returns a {@link DmlDeleteCommand} for a deletion operation, based on the
     * assumption that the class implementing this interface has been annotated
     * for a single relvar using the @ForRelvars annotation. If this can
     * not be assured, one of the other dbDeleteCommand(...) signatures must be
     * used.
     */
    public final DmlDeleteCommand dbDeleteCommand()
    {
        final Class<? extends AbstractDBObject> clazz = getClass();
        final ForRelvars annotation = (ForRelvars) clazz.getAnnotation(ForRelvars.class);

        if (annotation == null)
        {
            throw new DBObjectNotAnnotatedForASingleRelvarException();
        }

        String[] relvarnames = annotation.relvarNames();
        if (relvarnames.length != 1)
            throw new DBObjectNotAnnotatedForASingleRelvarException(relvarnames);
        return new DmlDeleteCommand(relvarnames[0], this);
    }

    /**
     * Returns a {@link DmlDeleteCommand} for a deletion operation on the indicated relvar.
     */
    public final DmlDeleteCommand dbDeleteCommand(String relvarName)
    {
        return new DmlDeleteCommand(relvarName, this);
    }

    /**
     * Returns a {@link DmlAssignmentCommand} for a deletion operation, based on the assumption
     * that the class implementing this interface has been annotated with at least
     * one relvar, using the @ForRelvars annotation.
     */
    public final DmlAssignmentCommand dbDeleteCommandAll()
    {
        final Class<? extends AbstractDBObject> clazz = getClass();
        final ForRelvars annotation = (ForRelvars) clazz.getAnnotation(ForRelvars.class);

        if (annotation == null)
        {
            throw new DBObjectNotAnnotatedForASingleRelvarException();
        }

        String[] relvarnames = annotation.relvarNames();
        if (relvarnames.length == 1)
            return new DmlDeleteCommand(relvarnames[0], this);

        DmlDeleteCommand[] cmds = new DmlDeleteCommand[relvarnames.length];

        for (int i = 0; i < relvarnames.length; i++)
        {
            cmds[i] = new DmlDeleteCommand(relvarnames[i], this);
        }

        return new DmlMultipleAssignmentCommand(cmds);
    }


    /**
     * Returns a {@link DmlUnassertCommand} for an attempted deletion of the
     * predicate which corresponds to this object, based on the assumption that
     * the class implementing this interface has been annotated for a single
     * relvar using the @ForRelvars annotation. If this can not be
     * assured, one of the other dbUnAssertCommand(...) signatures must be used.
     */
    public final DmlUnassertCommand dbUnAssertCommand()
    {
        final Class<? extends AbstractDBObject> clazz = getClass();
        ForRelvars annotation = (ForRelvars) clazz.getAnnotation(ForRelvars.class);

        if (annotation == null)
        {
            throw new DBObjectNotAnnotatedForASingleRelvarException();
        }

        String[] relvarnames = annotation.relvarNames();
        if (relvarnames.length != 1)
            throw new DBObjectNotAnnotatedForASingleRelvarException(relvarnames);
        return new DmlUnassertCommand(relvarnames[0], this);
    }

    /**
     * Returns a {@link DmlUnassertCommand} for an operation to remove the
     * predicate which corresponds to this object, for the indicated relvar.
     */
    public final DmlUnassertCommand dbUnAssertCommand(String relvarName)
    {
        return new DmlUnassertCommand(relvarName, this);
    }

    /**
     * Returns a {@link DmlAssignmentCommand} for an attempted update operation to remove
     * the predicate which corresponds to this object, based on the assumption
     * that the class implementing this interface has been annotated with at
     * least one relvar, using the @ForRelvars annotation.
     */
    public final DmlAssignmentCommand dbUnAssertCommandAll()
    {
        final Class<? extends AbstractDBObject> clazz = getClass();
        ForRelvars annotation = (ForRelvars) clazz.getAnnotation(ForRelvars.class);

        if (annotation == null)
        {
            throw new DBObjectNotAnnotatedForASingleRelvarException();
        }

        String[] relvarnames = annotation.relvarNames();


        if (relvarnames.length == 1)
            return new DmlUnassertCommand(relvarnames[0], this);

        DmlUnassertCommand[] cmds = new DmlUnassertCommand[relvarnames.length];

        for (int i = 0; i < relvarnames.length; i++)
        {
            cmds[i] = new DmlUnassertCommand(relvarnames[i], this);
        }

        return new DmlMultipleAssignmentCommand(cmds);
    }

}
