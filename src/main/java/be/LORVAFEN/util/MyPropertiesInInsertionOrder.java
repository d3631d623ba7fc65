/*
 * Properties whose entrySet, keySet and values follow insertion order. put, remove and clear are
 * mirrored into a LinkedHashMap that serves those views, while lookups stay on the inherited
 * table.
 */
package be.LORVAFEN.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

public abstract class MyPropertiesInInsertionOrder extends MyProperties
{
    private static final long serialVersionUID = -2158113867953010071L;

    /**
     * Declared without an initializer, so a map created while the superclass constructor loads is
     * not reset once this class's initializers run.
     */
    private LinkedHashMap insertionOrderMap;
    
    // created lazily, since the superclass constructor already puts entries
    private synchronized LinkedHashMap getInsertionOrderMap()
    {
        if (insertionOrderMap == null)
        {
            insertionOrderMap = new LinkedHashMap();
            return insertionOrderMap;
        }
        else
        {
            return insertionOrderMap;
        }
    }

    public MyPropertiesInInsertionOrder()
    {
        this(false);
    }

    public MyPropertiesInInsertionOrder(boolean resolvePropertyRefs)
    {
        super(resolvePropertyRefs);
    }

    public MyPropertiesInInsertionOrder(Properties defaultProperties)
    {
        this(defaultProperties, false);
    }
    
    public MyPropertiesInInsertionOrder(Properties defaultProperties, boolean resolvePropertyRefs)
    {
        super(defaultProperties, resolvePropertyRefs);
    }


    @Override
    public synchronized void clear()
    {
        super.clear();
        getInsertionOrderMap().clear();
    }

    @Override
    public Set entrySet()
    {
        return getInsertionOrderMap().entrySet();
    }

    @Override
    public Set keySet()
    {
        return getInsertionOrderMap().keySet();
    }

    @Override
    public synchronized Object put(Object key, Object value)
    {
        Object replacedValue = super.put(key, value);

        // Putting an existing key again keeps its first position: put a, b, then a again iterates
        // as a, b.
        getInsertionOrderMap().put(key, value);

        return replacedValue;
    }

    @Override
    public synchronized Object remove(Object key)
    {
        getInsertionOrderMap().remove(key);
        
        return super.remove(key);
    }

    @Override
    public Collection values()
    {
        return getInsertionOrderMap().values();
    }
}
