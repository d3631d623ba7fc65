package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Reads the attribute value texts a DBObject gives for one relvar. The getters are found in one of
 * two ways:
 * <ul>
 * <li>public getters annotated with {@link GetterMethod} naming the relvar; the attribute name
 * comes from the annotation's {@link AttributeDef}, the text from {@link AnnotatedMethodInvoker};
 * <li>otherwise, the getters of an interface named DBObjectTo&lt;Relvar&gt; (first letter upper
 * case, the rest lower case, e.g. DBObjectToIndex for INDEX) that the object implements. A getter
 * get&lt;Relvar&gt;&lt;Attribute&gt; returns the text of attribute &lt;ATTRIBUTE&gt; as is.
 * </ul>
 * The invokers are made once per class, relvar and getter, and kept.
 */
public final class DBObjectGetters {
	/**
	 * Maps GetterMethodKey to the list of name/invoker pairs, guarded by synchronizing on this
	 * map. Empty lists are kept too, so a class without getters is searched only once.
	 */
	private static final Map invokers = new HashMap();

	/**
	 * @return the value texts keyed by upper-case attribute name, in name order. The map is empty
	 *         when the object offers no getter for the relvar.
	 */
	public static SortedMap getAttributeValueTexts(DBObject dbObject, String relvarName) {
		final Class clazz = dbObject.getClass();
		final SortedMap result = new TreeMap();
		for (Object[] getter : getGetters(clazz, relvarName)) {
			try {
				// A later pair with the same attribute name replaces the earlier one.
				result.put(getter[0], ((JSBAMethodInvoker) getter[1]).invokeGetterAndConvertToString(dbObject, new Object[0]));
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				// The getter itself failed: its own exception goes on.
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				if (e.getCause() instanceof Error) {
					throw (Error) e.getCause();
				}
				throw new IllegalArgumentException(e.getCause());
			}
		}
		return result;
	}

	/**
	 * @return pairs of attribute name and invoker
	 */
	private static List<Object[]> getGetters(Class clazz, String relvarName) {
		// Upper-casing lets "index" and "INDEX" share one cache entry.
		final GetterMethodKey key = new GetterMethodKey(clazz, relvarName.toUpperCase());
		synchronized (invokers) {
			List<Object[]> getters = (List<Object[]>) invokers.get(key);
			if (getters == null) {
				getters = findAnnotatedGetters(clazz, relvarName);
				// Interface getters are looked for only when no annotated getter names the relvar,
				// so the two ways never mix.
				if (getters.isEmpty()) {
					getters = findInterfaceGetters(clazz, relvarName);
				}
				invokers.put(key, getters);
			}
			return getters;
		}
	}

	private static List<Object[]> findAnnotatedGetters(Class clazz, String relvarName) {
		final List<Object[]> getters = new LinkedList<Object[]>();
		for (Method method : clazz.getMethods()) {
			final GetterMethod getterMethod = method.getAnnotation(GetterMethod.class);
			// getMethods gives public methods, inherited ones included; only those without
			// parameters qualify.
			if (getterMethod == null || method.getParameterTypes().length != 0) {
				continue;
			}
			final String[] relvarNames = getterMethod.relvarNames();
			// A method naming the relvar twice adds two pairs, and the later one wins in the
			// result map.
			for (int i = 0; i < relvarNames.length; i++) {
				if (relvarNames[i].equalsIgnoreCase(relvarName)) {
					final AttributeDef[] attributeDefs = getterMethod.attributeDefs();
					final AttributeDef attributeDef = attributeDefs.length == 1 ? attributeDefs[0] : attributeDefs[i];
					getters.add(new Object[] {attributeDef.attributeName().toUpperCase(),
							new AnnotatedMethodInvoker(method, getterMethod, i)});
				}
			}
		}
		return getters;
	}

	private static List<Object[]> findInterfaceGetters(Class clazz, String relvarName) {
		final List<Object[]> getters = new LinkedList<Object[]>();
		final String capitalizedRelvarName = relvarName.substring(0, 1).toUpperCase() + relvarName.substring(1).toLowerCase();
		final Class getterInterface = findInterface(clazz, "DBObjectTo" + capitalizedRelvarName);
		if (getterInterface != null) {
			final String prefix = "get" + capitalizedRelvarName;
			for (Method method : getterInterface.getMethods()) {
				// The length test skips a method named exactly like the prefix, e.g. getIndex,
				// which has no attribute part.
				if (method.getName().startsWith(prefix) && method.getName().length() > prefix.length()
						&& method.getParameterTypes().length == 0 && method.getReturnType() == String.class) {
					getters.add(new Object[] {method.getName().substring(prefix.length()).toUpperCase(),
							new OldStyleDirectMethodInvoker(method)});
				}
			}
		}
		return getters;
	}

	/**
	 * Looks through the interfaces of the class and of its superclasses, and their super
	 * interfaces, for one with the given simple name.
	 */
	private static Class findInterface(Class clazz, String simpleName) {
		// Depth first, in declaration order: the first interface found with that name is used,
		// whatever its package.
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			for (Class i : c.getInterfaces()) {
				if (i.getSimpleName().equals(simpleName)) {
					return i;
				}
				final Class found = findInterface(i, simpleName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private DBObjectGetters() {
	}
}
