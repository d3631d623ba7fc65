/*
 * A single computed relation named CURRENTDATE whose heading has just the CURRENTDATE attribute.
 * Each computation returns the relation the engine supplies for the current date and ignores the
 * transaction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashSet;

final class CurrentDateVariable extends ComputedRelation
{
    /**
     * Created when the class loads, so getInstance always returns this one object.
     */
    private static CurrentDateVariable instance = new CurrentDateVariable();

    static CurrentDateVariable getInstance()
    {
        return instance;
    }

    private CurrentDateVariable()
    {
        // The predicate is a message template filled with the relation name CURRENTDATE.
        super("CURRENTDATE", MyMessageFormat.format(Messages.getString("SysRelvarCurrentDate.Predicate"),
                                                 new String[]{"CURRENTDATE"}),
                                                 new Heading2(new HashSet(Arrays.asList(new Attribute[] {
                    ServerEngine.getAttribute("CURRENTDATE", null)
                }))), new Argument[] {
                    new Argument(204L, new HashSet())
                });
    }

    @Override
    final Relation computeRelation(Transaction transaction)
    {
        return ServerEngine.getCurrentDateRelation();
    }
}
