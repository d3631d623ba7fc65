package be.fenlanix;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that also allow the properties to be read in insertion order.
 */
public abstract class MyPropertiesInInsertionOrder extends MyProperties {

	private static final long serialVersionUID = -2158113867953010071L;
	
	/**
	 * Allows {@link MyPropertiesInInsertionOrder#keySet()},
	 * {@link MyPropertiesInInsertionOrder#entrySet()} and {@link MyPropertiesInInsertionOrder#values()}
	 * to return the properties in the order in which they are entered.
	 * It is allocated lazily in {@link #alloc()}, as {@link #put(Object, Object)} is already
	 * called while the superclass constructor loads the properties.
	 */
	private LinkedHashMap<Object, Object> insertionOrderMap;

	/**
	 * The map is created on first use because put runs during the superclass constructor. Giving
	 * the field an initializer would discard everything loaded there.
	 */
	private synchronized LinkedHashMap<Object, Object> alloc() {
		return (insertionOrderMap == null ? insertionOrderMap = new LinkedHashMap<Object, Object>()
				: insertionOrderMap);
	}

	public MyPropertiesInInsertionOrder() {
		this(false);
	}

	public MyPropertiesInInsertionOrder(boolean resolveSystemPropertyReferences) {
		super(resolveSystemPropertyReferences);
	}

	public MyPropertiesInInsertionOrder(Properties defaults) {
		this(defaults, false);
	}

	public MyPropertiesInInsertionOrder(Properties defaults,
			boolean resolveSystemPropertyReferences) {
		super(defaults, resolveSystemPropertyReferences);
	}

	/**
	 * Both maps are cleared so the ordered views never show stale entries.
	 */
	public synchronized void clear() {
		super.clear();
		this.alloc().clear();
	}

	/**
	 * These views show only entries passed through put. Defaults are not included.
	 */
	public Set<Map.Entry<Object, Object>> entrySet() {
		return this.alloc().entrySet();
	}

	public Set<Object> keySet() {
		return this.alloc().keySet();
	}

	/**
	 * The Hashtable and the ordering map are kept in step, and the previous value comes from the
	 * Hashtable.
	 */
	public synchronized Object put(Object key, Object value) {
		Object x = super.put(key, value);
		this.alloc().put(key, value);
		return x;
	}

	/**
	 * The key is removed from both maps, and the Hashtable result is returned.
	 */
	public synchronized Object remove(Object key) {
		this.alloc().remove(key);
		return super.remove(key);
	}
	
	public Collection<Object> values() {
		return this.alloc().values();
	}

}
