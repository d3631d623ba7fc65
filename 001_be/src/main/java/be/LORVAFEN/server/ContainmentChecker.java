package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;

/**
 * A {@link Filter} that examines whether a {@link Restriction} occurs in the {@link Relation} that results from the inner operator.
 *
 */
class ContainmentChecker implements Filter {
    /**
     * The inner operator.
     */
    private Operator2 inner;
    
    /**
     * Create a ContainmentChecker
     * @param inner the inner operator.
     */
    ContainmentChecker(Operator2 inner) {
        super();
        this.inner=inner;
    }
    
    /**
     * Does this filter return true for a specific {@link Restriction}?
     * @param t the {@link Restriction}.
     * @param s the {@link SessionState}.
     * @param parameterValues the parameter values for the filter (if any)
     * @param runtimeValues the runtime values (if available) or <code>null</code>
     * @return <code>true</code> if the filter returns <code>true</code> for <code>t</code>.
     */
    @Override
    public boolean accepts(Restriction t, SessionState s, IntersectableMap parameterValues, IntersectableMap runtimeValues) {
        // Works on a copy, so the caller's parameter map is never changed.
        IntersectableHashMap pv;
        if ( parameterValues == null ) {
            pv = new IntersectableHashMap();
        } else {
            pv = new IntersectableHashMap(parameterValues);
        }
        //Fill parameter values with the parameters that correspond to the attribute values.
        for (Iterator i = t.getAttributeValues().entrySet().iterator(); i.hasNext();) {
            Map.Entry element = (Map.Entry) i.next();
            // Each attribute of the tuple is exposed to the inner operator as a parameter named
            // "__C" plus the attribute name, e.g. NAME becomes __CNAME.
            pv.put("__C"+(String)element.getKey(),(Value)element.getValue());
        }
        //Evaluate the inner operator with these parameter values
        Relation possibleResults = (Relation) inner.evaluate(s,pv,runtimeValues);
        //Does it contain the value we were looking for?
        return possibleResults.containsTuple(t);
    }
    
    /**
     * Returns the version of the inner operator.
     */
    @Override
    public long getVersion() {
        return inner.getVersion();
    }

}
