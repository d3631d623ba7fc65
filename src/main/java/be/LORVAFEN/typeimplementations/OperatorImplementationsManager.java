package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyClass;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager for operator implementations (that given an operator name and the
 * names of the types of its arguments provides the corresponding
 * implementation). The implementation of operator OP on argument types T1
 * and T2 is the class named OP_T1_T2, looked up in the packages of the search
 * path; operators that have a generator (OperatorGenerators) are generated
 * for the given argument types.
 *
 */
public abstract class OperatorImplementationsManager {
    
    /**
     * Instantiates the manager class named in OperatorImplementationsManagerFactory. This runs
     * while this class is being initialised, so a failure is logged and then surfaces as
     * ExceptionInInitializerError.
     */
    private static OperatorImplementationsManager instantiateManager() {
        try {
            return (OperatorImplementationsManager) MyClass.instantiate(OperatorImplementationsManagerFactory.operatorImplementationsManagerClassName);
        } catch (InstantiationException | IllegalAccessException | NotFoundException e) {
            Logger.getLogger(OperatorImplementationsManagerProperties.class.getName()).log(
                    Level.SEVERE,
                    MyMessageFormat.format(Messages
                            .getString("OperatorImplementationsManager.InstantiationProblem"), //$NON-NLS-1$
                            new String[] { OperatorImplementationsManagerFactory.operatorImplementationsManagerClassName }),
                    e);
            // Wrapped unchecked. It reaches the first user of this class as
            // ExceptionInInitializerError, and later uses then fail with NoClassDefFoundError.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Created when this class initialises, so the factory's class name must be set before anything
     * first uses this class.
     */
    private static final OperatorImplementationsManager instance = instantiateManager();
    
    /**
     * Returns the singleton
     */
    public static OperatorImplementationsManager getInstance() {
        return instance;
    }
    
    /**
     * Example: operator PLUS on INT and INT gives "PLUS_INT_INT"; FIRSTINT without arguments
     * gives "FIRSTINT". The names are upper-cased.
     */
    public static String getImplementingClassName(NameIdentifier pOperatorName, List pParameterTypeNames) {
        // Locale.ROOT keeps upper-casing independent of the default locale. Under a Turkish
        // locale, "int" would otherwise not become "INT".
        StringBuilder lClassName = new StringBuilder(pOperatorName.getString().toUpperCase(Locale.ROOT));
        for (Iterator lIterator = pParameterTypeNames.iterator(); lIterator.hasNext();) {
            Object lParameterTypeName = lIterator.next();
            // An element that is not a NameIdentifier is turned into text by String.valueOf, so a
            // null element becomes "NULL".
            lClassName.append('_').append((lParameterTypeName instanceof NameIdentifier
                    ? ((NameIdentifier) lParameterTypeName).getString()
                    : String.valueOf(lParameterTypeName)).toUpperCase(Locale.ROOT));
        }
        return lClassName.toString();
    }
    
    /**
     * The implementing class name qualified with the package of the built-in operators, e.g.
     * "be.LORVAFEN.typeimplementations.PLUS_INT_INT".
     */
    public static String getFullImplementingClassName(NameIdentifier pOperatorName, List pParameterTypeNames) {
        // Always names the built-in package, even for a class found later on the search path. Here
        // it serves only to name the operator in messages and exceptions.
        return OperatorImplementation_V0105.class.getPackage().getName() + '.' + getImplementingClassName(pOperatorName, pParameterTypeNames);
    }
    
    /**
     * Whether an operator generator is registered under the operator name.
     */
    protected static boolean isPossibleGenericOperator(NameIdentifier pOperatorName) {
        return OperatorGenerators.getInstance().containsKey(pOperatorName);
    }
    
    /**
     * Cache keyed by implementing class name (see getImplementingClassName); argumentTypes holds
     * the argument type names of each cached operator under the same key. Every access
     * synchronises on implementations.
     */
    private final Map implementations = new TreeMap();
    /**
     * Holds its own copies of the argument type lists, so removeAllOperatorsForType can find
     * entries by type.
     */
    private final Map argumentTypes = new TreeMap();
    
    /**
     * Not guarded by a lock: concurrent first calls may each build the list, and the last
     * assignment is kept.
     */
    private LinkedList searchPathCache;
    
    protected OperatorImplementationsManager() {
        super();
    }
    
    /**
     * Finds the implementation for an operator that is not yet in the cache.
     * Throws NotFoundException if the operator can't be found.
     */
    protected abstract OperatorImplementation_V0105 findImplementation(
            NameIdentifier pOperatorName,
            List pParameterTypeNames) throws NotFoundException;
    
    /**
     * Returns the search path for operator implementations: the package of the built-in
     * operators, followed by the configured packages. The list may not be modified.
     */
    protected LinkedList getSearchPathNames() {
        // Computed on the first call only, so later property changes are not seen.
        return (searchPathCache == null ? (searchPathCache = MyString
                .getNamesInEntryOrder(
                        OperatorImplementation_V0105.class.getPackage().getName() + ';'
                                + OperatorImplementationsManagerProperties.getInstance().getProperty(
                                        OperatorImplementationsManagerProperties.OPERATORIMPLEMENTATIONSSEARCHPATH,
                                        OperatorImplementationsManagerProperties.OPERATORIMPLEMENTATIONSSEARCHPATHDEFAULT),
                        ';')) : searchPathCache);
    }
    
    public final long cacheSize() {
        return implementations.size();
    }
    
    /**
     * Instantiates the operator implementation class of the given fully qualified name, through
     * its public no-argument constructor or, lacking one, its public static getInstance().
     * Throws NotFoundException if there is no such class or it cannot be instantiated.
     */
    protected final OperatorImplementation_V0105 getImplementationByClassName(String pFullClassName) throws NotFoundException {
        Class lClass;
        try {
            // Loads and initialises the class with this class's loader.
            // ExceptionInInitializerError and NoClassDefFoundError are LinkageErrors, so they also
            // become NotFoundException.
            lClass = Class.forName(pFullClassName);
        } catch (ClassNotFoundException e) {
            throw new NotFoundException(pFullClassName, e);
        } catch (LinkageError e) {
            // e.g. a class whose name differs only in case from the one asked for
            throw new NotFoundException(pFullClassName, e);
        }
        // Interfaces count as abstract too, so only concrete implementing classes get past this
        // check.
        if (!OperatorImplementation_V0105.class.isAssignableFrom(lClass) || Modifier.isAbstract(lClass.getModifiers()))
            throw new NotFoundException(pFullClassName);
        try {
            Constructor lConstructor = lClass.getConstructor();
            return (OperatorImplementation_V0105) lConstructor.newInstance();
        } catch (NoSuchMethodException e) {
            try {
                Method lGetInstance = lClass.getMethod("getInstance"); //$NON-NLS-1$
                // invoke(null) works only for a static method. An instance getInstance() throws
                // NullPointerException, and a wrong return type throws ClassCastException. A null
                // result is returned as null.
                return (OperatorImplementation_V0105) lGetInstance.invoke(null);
            } catch (ReflectiveOperationException | ClassCastException | NullPointerException e2) {
                throw new NotFoundException(pFullClassName, e2);
            }
        } catch (ReflectiveOperationException e) {
            // Covers an inaccessible constructor and, as InvocationTargetException, any exception
            // thrown by the constructor itself.
            throw new NotFoundException(pFullClassName, e);
        }
    }
    
    /**
     * Instantiates the operator implementation class of the given unqualified name from the
     * first package of the search path that holds it. Throws NotFoundException if none does.
     */
    protected final OperatorImplementation_V0105 loadImplementation(String pImplementingClassName) throws NotFoundException {
        // The built-in package comes first, so a configured package cannot override a built-in
        // operator with the same class name.
        for (Iterator lIterator = getSearchPathNames().iterator(); lIterator.hasNext();) {
            try {
                return getImplementationByClassName(((String) lIterator.next()) + '.' + pImplementingClassName);
            } catch (NotFoundException e) {
                // Ignore; we are trying out all the elements of the search path
            }
        }
        // The failures of the individual packages are dropped; only the unqualified name is
        // reported.
        throw new NotFoundException(pImplementingClassName);
    }
    
    /**
     * Generates the implementation with the operator generator registered under the operator
     * name, for the given argument types. Throws NotFoundException if there is no generator or it
     * cannot generate an implementation for these argument types.
     */
    protected final OperatorImplementation_V0105 findGenericImplementation(NameIdentifier pOperatorName, List pParameterTypeNames) throws NotFoundException {
        OperatorGenerator lOperatorGenerator = OperatorGenerators.getInstance().getOperatorGenerator(pOperatorName);
        // instanceof is false for null, so a missing generator and a non-scalar one both give
        // NotFoundException.
        if (!(lOperatorGenerator instanceof ScalarOperatorGenerator))
            throw new NotFoundException(getFullImplementingClassName(pOperatorName, pParameterTypeNames));
        LinkedList lTypeNameIdentifiers = new LinkedList();
        for (Iterator lIterator = pParameterTypeNames.iterator(); lIterator.hasNext();) {
            Object lParameterTypeName = lIterator.next();
            // Every type name reaches the generator as a NameIdentifier; other objects are
            // converted through their text.
            lTypeNameIdentifiers.add(lParameterTypeName instanceof NameIdentifier
                    ? lParameterTypeName
                    : NameIdentifier.get(String.valueOf(lParameterTypeName)));
        }
        return ((ScalarOperatorGenerator) lOperatorGenerator).getOperatorImplementationNI(lTypeNameIdentifiers);
    }
    
    /**
     * Looks the implementation up by its class name in the packages of the search path and,
     * failing that, generates it if a generator exists for the operator.
     */
    protected OperatorImplementation_V0105 findFallbackImplementation(NameIdentifier pOperatorName, List pParameterTypeNames) throws NotFoundException {
        try {
            return loadImplementation(getImplementingClassName(pOperatorName, pParameterTypeNames));
        } catch (NotFoundException e) {
            // Generation is tried only after the search path fails, so an existing class always
            // wins over a generated implementation.
            if (isPossibleGenericOperator(pOperatorName))
                return findGenericImplementation(pOperatorName, pParameterTypeNames);
            throw new NotFoundException(getFullImplementingClassName(pOperatorName, pParameterTypeNames), e);
        }
    }
    
    /**
     * Returns the implementation of the operator for the given argument type names (a List of
     * NameIdentifier) from the cache or, if not yet present, performs a virtual method call to
     * find it. Throws NotFoundException if the operator can't be found.
     */
    public final OperatorImplementation_V0105 getOperatorImplementation(
            NameIdentifier pOperatorName,
            List pParameterTypeNames) throws NotFoundException {
        String lKey = getImplementingClassName(pOperatorName, pParameterTypeNames);
        OperatorImplementation_V0105 lOperatorImplementation;
        
        // Only the lookup is under the lock; two threads may find the same operator.
        synchronized (implementations) {
            if ((lOperatorImplementation = (OperatorImplementation_V0105) implementations.get(lKey)) != null)
                return lOperatorImplementation;
        }
        
        // Runs without the lock, so a slow class load or generation does not hold up other
        // lookups.
        lOperatorImplementation = findImplementation(pOperatorName, pParameterTypeNames);
        // A subclass that returns null instead of throwing is treated as not finding the operator.
        if (lOperatorImplementation == null)
            throw new NotFoundException(getFullImplementingClassName(pOperatorName, pParameterTypeNames));
        
        synchronized (implementations) {
            final OperatorImplementation_V0105 lOperatorImplementationPresent;
            
            // It was concurrently added by someone else?
            if ((lOperatorImplementationPresent = (OperatorImplementation_V0105) implementations.get(lKey)) != null)
                lOperatorImplementation = lOperatorImplementationPresent;
            else {
                implementations.put(lKey, lOperatorImplementation);
                // Copied, because the caller's list may be an Arrays.asList view of a varargs
                // array that the caller can still change.
                argumentTypes.put(lKey, new LinkedList(pParameterTypeNames));
            }
        }
        
        return lOperatorImplementation;
    }
    
    /**
     * Returns the implementation of the operator for the given argument types; an operator that
     * does not exist is fatal and gives an IllegalArgumentException.
     */
    public final OperatorImplementation_V0105 getOperatorImplementationWithoutException(
            NameIdentifier pOperatorName,
            List pParameterTypeNames) {
        try {
            return getOperatorImplementation(pOperatorName, pParameterTypeNames);
        } catch (NotFoundException e) {
            throw new IllegalArgumentException(MyMessageFormat.format(
                    Messages.getString("OperatorImplementationsManager.NeededOperatorNotFound"), //$NON-NLS-1$
                    new String[] { getFullImplementingClassName(pOperatorName, pParameterTypeNames) }), e);
        }
    }
    
    /**
     * @see #getOperatorImplementationWithoutException(NameIdentifier, List)
     */
    public final OperatorImplementation_V0105 getOperatorImplementationWithoutException(
            NameIdentifier pOperatorName,
            NameIdentifier... pParameterTypeNames) {
        return getOperatorImplementationWithoutException(pOperatorName, Arrays.asList(pParameterTypeNames));
    }
    
    /**
     * Removes from the cache every operator that takes an argument of the given type.
     */
    public final void removeAllOperatorsForType(NameIdentifier pTypeName) {
        synchronized (implementations) {
            // Each matching entry is removed through its iterator. The break stops checking its
            // remaining types, because a second remove() on the same entry would throw
            // IllegalStateException.
            for (Iterator lIterator = argumentTypes.entrySet().iterator(); lIterator.hasNext();) {
                Map.Entry lEntry = (Map.Entry) lIterator.next();
                for (Iterator lTypes = ((List) lEntry.getValue()).iterator(); lTypes.hasNext();) {
                    Object lType = lTypes.next();
                    // Compared ignoring case, which matches the upper-cased type names in the
                    // cache keys.
                    if ((lType instanceof NameIdentifier ? ((NameIdentifier) lType).getString() : String.valueOf(lType))
                            .equalsIgnoreCase(pTypeName.getString())) {
                        implementations.remove(lEntry.getKey());
                        lIterator.remove();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Empties the cache.
     */
    public final void reset() {
        synchronized (implementations) {
            // Both maps are cleared under the same lock, so no reader sees one cleared without the
            // other.
            implementations.clear();
            argumentTypes.clear();
        }
    }
    
}
