/*
 * Gathers, for each attribute of a relation variable, how often each value occurs across tallied
 * tuples, then writes one summary row per attribute into the ATTRIBUTEVALUEDISTRIBUTION relvar.
 * The constructor seeds an empty frequency map for every known attribute name. tally increments
 * the value counts from each tuple. sendDistributions turns each map's counts into a Histogram and
 * dispatches an update plus an assert as one multiple assignment. The running count, adjusted
 * through addCount, is kept apart from the tallies.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssertCommand;
import be.LORVAFEN.client.ServerMultipleAssignmentCommand;
import be.LORVAFEN.client.ServerSingleAssignmentCommand;
import be.LORVAFEN.client.ServerUpdateCommand;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class AttributeDistributionCollector {

    /**
     * Maps an attribute name to a map from each TypedValue to its Long occurrence count.
     */
    private HashMap distributions;
    private RelationVar relationVar;
    private long count;

    AttributeDistributionCollector(RelationVar relationVar) {
        this.distributions = new HashMap();
        this.relationVar = relationVar;
        this.count = 0;
        Iterator iter = relationVar.getAttributeNames().iterator();
        while(iter.hasNext())
            this.distributions.put(iter.next(), new HashMap());
    }

    /**
     * Only the occurrence counts, not the values themselves, go into the histogram, which is built
     * with a reference to this collector.
     */
    private Histogram toHistogram(Collection col) {
        Histogram histo = new Histogram(this);
        Iterator iter = col.iterator();
        while(iter.hasNext())
            histo.add((Long) iter.next());
        return histo;
    }

    RelationVar getRelationVar() {
        return this.relationVar;
    }

    long getCount() {
        return this.count;
    }

    void sendDistributions(ActionContext context) {
        Iterator iter = this.distributions.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Histogram histo = this.toHistogram(((Map) entry.getValue()).values());
            String relVarName = this.relationVar.getRelvar().getRelvarNameValue();

            // The update and the assert are grouped into one multiple assignment, dispatched once
            // per attribute, and both carry the same VALUECOUNT, FREQUENCY and STDDEV figures.
            ServerSingleAssignmentCommand[] cmds = new ServerSingleAssignmentCommand[2];
            cmds[0] = new ServerUpdateCommand("ATTRIBUTEVALUEDISTRIBUTION", "RESTRICT(ATTRIBUTEVALUEDISTRIBUTION,AND(EQ(RELVARNAME,NAME(STRING(" + relVarName + "))),"
                                               + "EQ(ATTRIBUTENAME,NAME(STRING(" + key + "))))" + ')',
                                               "VALUECOUNT(" + histo.getValueCount() + ")"
                                             + "FREQUENCY(" + histo.getFrequency() + ')'
                                             + "STDDEV(" + histo.getStdDev() + ')');
            cmds[1] = new ServerAssertCommand("ATTRIBUTEVALUEDISTRIBUTION", "ATTRIBUTEVALUEDISTRIBUTION(TUPLE(RELVARNAME(" + relVarName + ')'
                                                + "ATTRIBUTENAME(" + key + ')'
                                                + "VALUECOUNT(" + histo.getValueCount() + ')'
                                                + "FREQUENCY(" + histo.getFrequency() + ')'
                                                + "STDDEV(" + histo.getStdDev() + ')'
                                              + "))");
            CommandDispatcher.getInstance().dispatch(new ServerMultipleAssignmentCommand(cmds), context);
        }
    }

    void addCount(int delta) {
        this.count += delta;
    }

    void tally(ValueTuple tuple) {
        Iterator iter = tuple.getAttributes().entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            TypedValue val = (TypedValue) entry.getValue();
            HashMap attrHist;
            // An attribute missing from the constructor's name list still gets a map, created on
            // its first use.
            if(this.distributions.containsKey(key))
                attrHist = (HashMap) this.distributions.get(key);
            else {
                attrHist = new HashMap();
                this.distributions.put(key, attrHist);
            }
            // Counts start at 1, so a value seen in three tuples ends at 3.
            if(attrHist.containsKey(val)) {
                Long freq = (Long) attrHist.get(val);
                attrHist.put(val, new Long(freq.longValue() + 1));
            } else {
                attrHist.put(val, new Long(1));
            }
        }
    }
}
