/*
 * Gathers, per attribute, how often each distinct value occurs across the tuples given to it, then
 * writes summary figures for each attribute into the ATTRIBUTEVALUEDISTRIBUTION catalog relvar.
 * The constructor seeds an empty count map for every indexed attribute of the store. accumulate is
 * then called once per tuple to grow the counts and the tuple total. publish turns each
 * attribute's counts into a ValueStatistics and dispatches an update plus an assert for it. Counts
 * live only in this object, so publish reports whatever has been accumulated up to that call.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssertCommand;
import be.LORVAFEN.client.ServerMultipleAssignmentCommand;
import be.LORVAFEN.client.ServerSingleAssignmentCommand;
import be.LORVAFEN.client.ServerUpdateCommand;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collects attribute values and publishes distribution information.
 */
final class DistributionCollector
{
    /**
     * Maps each attribute identifier to a HashMap from value to its Long occurrence count; values
     * are grouped by the equals and hashCode of ValueBuffer.
     */
    private HashMap valueCounts = new HashMap();

    /**
     * Rises by one on every accumulate call, whatever attributes that call collects, and is not
     * used by publish.
     */
    private long tupleCount = 0L;

    private PagedRelvarStore relationVariable;

    DistributionCollector(PagedRelvarStore relationVariable)
    {
        this.relationVariable = relationVariable;
        // Seeding every indexed attribute means publish still emits figures for it when no tuple
        // was accumulated; its statistics are then count 0, average 0.0 and deviation 0.0.
        for(final Iterator nidIter = relationVariable.getIndexedAttributes().iterator(); nidIter.hasNext();)
        {
            final NameIdentifier nid = (NameIdentifier) nidIter.next();
            valueCounts.put(nid, new HashMap());
        }
    }


    /**
     * Each element is an occurrence count, so the statistics describe how often values repeat, not
     * the values themselves: counts {2, 1} give count 2, average 1.5 and standard deviation 0.5.
     */
    private ValueStatistics buildStatistics(final Collection values)
    {
        final ValueStatistics vs = new ValueStatistics(this);
        for(Iterator i = values.iterator(); i.hasNext();)
        {
            final Long value = (Long) i.next();
            vs.addValue(value.longValue());
        }
        return vs;
    }

    long getTupleCount()
    {
        return tupleCount;
    }

    void publish(ClientSession clientSession)
    {
        // Each attribute is dispatched in its own call, so an ErrorNumberException on one
        // attribute stops the loop before any later attribute is published.
        for(final Iterator mapEntryIter = valueCounts.entrySet().iterator(); mapEntryIter.hasNext();)
        {
            final Map.Entry entry = (Map.Entry) mapEntryIter.next();
            final NameIdentifier nid = (NameIdentifier) entry.getKey();

            final ValueStatistics vs = buildStatistics(((Map) entry.getValue()).values());
            final String relvarName = relationVariable.getRelvar().getName();
            final CommandDispatcher dispatcher = CommandDispatcher.getInstance();
            try {
            // The update targets tuples restricted to this relvar name and attribute name and sets
            // VALUECOUNT, FREQUENCY and STDDEV, while the assert supplies a tuple carrying the
            // same figures; both go into one multiple assignment, and the attribute identifier is
            // spliced in through its toString.
            dispatcher.execute(
                new ServerMultipleAssignmentCommand(
                    new ServerSingleAssignmentCommand[]{
                        new ServerUpdateCommand(
                            "ATTRIBUTEVALUEDISTRIBUTION",
                            "RESTRICT("
                                + "ATTRIBUTEVALUEDISTRIBUTION"
                                + ","
                                + "AND("
                                + "EQ(RELVARNAME,NAME(STRING("
                                + relvarName
                                + ")))"
                                + ","
                                + "EQ("
                                + "ATTRIBUTENAME"
                                + ",NAME(STRING("
                                + nid
                                + "))"
                                + ")))",
                            "VALUECOUNT("
                                + vs.getCount()
                                + ")"
                                + "FREQUENCY"
                                + "("
                                + vs.getAverage()
                                + ")"
                                + "STDDEV"
                                + "("
                                + vs.getStandardDeviation()
                                + ")"
                                + ""
                        ),
                        new ServerAssertCommand(
                            "ATTRIBUTEVALUEDISTRIBUTION",
                            "ATTRIBUTEVALUEDISTRIBUTION"
                                + "("
                                + "TUPLE"
                                + "("
                                + "RELVARNAME"
                                + "("
                                + relvarName
                                + ")"
                                + "ATTRIBUTENAME"
                                + "("
                                + nid
                                + ")"
                                + "VALUECOUNT"
                                + "("
                                + vs.getCount()
                                + ")"
                                + "FREQUENCY"
                                + "("
                                + vs.getAverage()
                                + ")"
                                + "STDDEV"
                                + "("
                                + vs.getStandardDeviation()
                                + ")"
                                + ")"
                                + ")"
                        ),
                    }
                ),
                clientSession
            );
            } catch (ErrorNumberException e) {
                // statistics of the catalog are not subject to database constraints
                throw new InternalErrorException(e);
            }
        }
    }

    /**
     * Adds one tuple: the tuple total rises by one and, for each attribute in attributesToCollect,
     * the count for that tuple's value of the attribute rises by one.
     */
    void accumulate(ValueBlob tuple, Set attributesToCollect, Transaction context)
    {
        tupleCount++;
        final Map tupleValues = tuple.getCachedMap(context);
        for(Iterator naIter = attributesToCollect.iterator(); naIter.hasNext();)
        {
            final NameIdentifier nid = (NameIdentifier) naIter.next();
            // If the tuple has no entry for nid, get returns null, and HashMap accepts null as a
            // key, so all such tuples are counted together under null.
            final ValueBuffer value = (ValueBuffer) tupleValues.get(nid);
            final HashMap countsForAttribute;
            // Attributes that the constructor did not seed get their count map created here on
            // first use, so publish reports them as well.
            if(valueCounts.containsKey(nid))
            {
                countsForAttribute = (HashMap) valueCounts.get(nid);
            }
            else
            {
                countsForAttribute = new HashMap();
                valueCounts.put(nid, countsForAttribute);
            }
            // Long is immutable, so each increment stores a new Long: a value seen for the second
            // time goes from 1 to 2.
            if(countsForAttribute.containsKey(value))
            {
                final Long oldCount = (Long) countsForAttribute.get(value);
                countsForAttribute.put(value, new Long(oldCount.longValue() + 1));
            }
            else
            {
                countsForAttribute.put(value, new Long(1));
            }
        }
    }
}
