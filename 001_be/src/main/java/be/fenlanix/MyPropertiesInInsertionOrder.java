package be.fenlanix;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

/**
 * An extension of MyProperties with the possibility to return its Properties
 * entries, keys and values in the order in which they were put / loaded in.
 * <p>
 * The insertion order map is instantiated lazily on first use.
 **/
public abstract class MyPropertiesInInsertionOrder extends MyProperties {

	private static final long serialVersionUID = -2158113867953010071L;
	/**
	 * No initializer on purpose: put() runs during the superclass constructor's load, before field
	 * initializers. An initializer here would replace the map filled by that load.
	 */
	private LinkedHashMap insertionOrderMap;

	/**
	 * @return the non-null linked hash map
	 */
	private synchronized LinkedHashMap getInsertionOrderMap() {
		if (insertionOrderMap == null) {
			insertionOrderMap = new LinkedHashMap();
		}
		return insertionOrderMap;
	}

	public MyPropertiesInInsertionOrder() {
		this( false );
	}

	public MyPropertiesInInsertionOrder( boolean expandSystemRefs ) {
		super( expandSystemRefs );
	}

	public MyPropertiesInInsertionOrder( Properties defaults ) {
		this( defaults, false );
	}

	public MyPropertiesInInsertionOrder( Properties defaults, boolean expandSystemRefs ) {
		super( defaults, expandSystemRefs );
	}

	@Override
	public synchronized void clear() {
		super.clear();
		getInsertionOrderMap().clear();
	}

	@Override
	public Set entrySet() {
		// The returned views belong to the ordering map, and iterating them is not synchronized on
		// this object.
		return getInsertionOrderMap().entrySet();
	}

	@Override
	public Set keySet() {
		return getInsertionOrderMap().keySet();
	}

	@Override
	public synchronized Object put( Object key, Object value ) {
		// Re-putting an existing key keeps its first insertion position in the ordering map.
		Object result = super.put( key, value );
		getInsertionOrderMap().put( key, value );
		return result;
	}

	@Override
	public synchronized Object remove( Object key ) {
		// Both maps must stay in step, so every mutation touches each of them.
		getInsertionOrderMap().remove( key );
		return super.remove( key );
	}

	@Override
	public Collection values() {
		return getInsertionOrderMap().values();
	}
}
