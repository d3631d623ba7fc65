package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyClass;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager for type implementations (that given a <code>NameIdentifier</code>
 * provides the corresponding implementation).
 *
 */
public abstract class TypeImplementationsManager {
    
    /**
     * Instantiates the manager class named in TypeImplementationsManagerFactory. This runs while
     * this class is being initialised, so a failure is logged and then surfaces as
     * ExceptionInInitializerError.
     */
    private static TypeImplementationsManager instantiateManager() {
        try {
            return (TypeImplementationsManager) MyClass.instantiate(TypeImplementationsManagerFactory.typeImplementationsManagerClassName);
        } catch (InstantiationException | IllegalAccessException | NotFoundException e) {
            Logger.getLogger(TypeImplementationsManagerProperties.class.getName()).log(
                    Level.SEVERE,
                    MyMessageFormat.format(Messages
                            .getString("TypeImplementationsManager.InstantiationProblem"), //$NON-NLS-1$
                            new String[] { TypeImplementationsManagerFactory.typeImplementationsManagerClassName }),
                    e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns the AbstractTypeImplementation class that corresponds to
     * pNameIdentifier. Throws NotFoundException if the class cannot be found.
     */
    public static AbstractTypeImplementation_V0105 findTypeImplementationInCP(
            NameIdentifier pNameIdentifier,
            List pSearchPath) throws NotFoundException {
        Class lClass;
        String lTypeName = pNameIdentifier.getString();
        
        for (Iterator lIterator = pSearchPath.iterator(); lIterator.hasNext();)
            
            try {
                // The candidate class name is the search path element, a '.', and the name built
                // by getUnqualifiedClassName. The first element whose class resolves wins. A class
                // that resolves but cannot be instantiated ends the search with a runtime
                // exception instead of trying the next element.
                lClass = Class.forName(((String) lIterator.next()) + '.'
                        + getUnqualifiedClassName(lTypeName));
                
                try {
                    return (AbstractTypeImplementation_V0105) MyClass.instantiate(lClass);
                } catch (InstantiationException e) {
                    throw new TypeImplementationsManagerRunTimeException(lTypeName, e);
                } catch (IllegalAccessException e) {
                    throw new TypeImplementationsManagerRunTimeException(lTypeName, e);
                }
                
            } catch (ClassNotFoundException e) {
                // Ignore; we are trying out all the elements of the search path
            }
        
        // Reached when the search path is empty or no element holds the class.
        throw new NotFoundException();
    }
    
    /**
     * Preloading runs inside this initialiser. Until it finishes, getInstance() returns null to
     * any code reached from the manager's constructor.
     */
    private static final TypeImplementationsManager instance = instantiateManager();
    
    /**
     * Returns the singleton
     */
    public static TypeImplementationsManager getInstance() {
        return instance;
    }
    
    /**
     * Example: "boolean" or "BOOLEAN" gives "DbmsBooleanImplementation". An empty name throws
     * StringIndexOutOfBoundsException.
     */
    public static String getUnqualifiedClassName(String pTypeName) {
        return "Dbms" + pTypeName.substring(0, 1).toUpperCase() + pTypeName.substring(1).toLowerCase() + "Implementation"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
    /**
     * Cache keyed by NameIdentifier. Being a TreeMap, its keys must be mutually comparable. Every
     * access synchronises on this map.
     */
    private final Map implementations = new TreeMap();
    
    public TypeImplementationsManager() {
        super();
        // This calls the abstract loadTypeImplementation before the subclass constructor body and
        // the subclass field initialisers have run.
        preloadTypes();
    }
    
    /**
     * Preloads the required standard types in the cache
     */
    private void preloadTypes() {
        String lPreloadTypeName;
        
        // PRELOAD is a comma-separated type list, with default BOOLEAN,STRING,INT,LONG. A type
        // that is not found is logged and skipped, so one bad name does not stop construction.
        for (Iterator lIteratorPreload = MyString.getNamesInEntryOrder(
                TypeImplementationsManagerProperties.getInstance().getProperty(TypeImplementationsManagerProperties.PRELOAD,
                        TypeImplementationsManagerProperties.PRELOADDEFAULT), ',').iterator(); lIteratorPreload
                .hasNext();) {
            lPreloadTypeName = (String) lIteratorPreload.next();
            
            try {
                getTypeImplementation(NameIdentifier.get(lPreloadTypeName));
            } catch (NotFoundException e) {
                Logger.getLogger(getClass().getName()).log(
                        Level.SEVERE,
                        MyMessageFormat.format(Messages
                                .getString("TypeImplementationsManager.PreloadTypeNotFound"), //$NON-NLS-1$
                                new String[] { lPreloadTypeName }),
                        e);
            }
        }
    }
    
    /**
     * Loads the type implementation for a type that is not yet in the cache.
     * Throws NotFoundException if the type can't be found.
     */
    protected abstract AbstractTypeImplementation_V0105 loadTypeImplementation(
            NameIdentifier pNameIdentifier) throws NotFoundException;
    
    private LinkedList searchPathCache;
    
    /**
     * Returns the search path for type implementations, pluggable to easily
     * implement other search orders. The list may not be modified.
     */
    protected LinkedList getSearchPathNames() {
        // Computed on the first call only, so later property changes are not seen. The package of
        // AbstractTypeImplementation_V0105 always comes first, followed by the configured
        // packages.
        return (searchPathCache == null ? (searchPathCache = MyString
                .getNamesInEntryOrder(
                        AbstractTypeImplementation_V0105.class.getPackage().getName() + ';'
                                + TypeImplementationsManagerProperties.getInstance().getProperty(
                                        TypeImplementationsManagerProperties.TYPEIMPLEMENTATIONSSEARCHPATH,
                                        TypeImplementationsManagerProperties.TYPEIMPLEMENTATIONSSEARCHPATHDEFAULT),
                        ';')) : searchPathCache);
    }
    
    public final long cacheSize() {
        return implementations.size();
    }
    
    /**
     * Returns the type implementation that belongs to pNameIdentifier from the cache
     * or, if not yet present, performs a virtual method call to load the
     * implementation, which may for example load it from the database and/or
     * through other ways. Throws NotFoundException if the type can't be found.
     */
    public final AbstractTypeImplementation_V0105 getTypeImplementation(
            NameIdentifier pNameIdentifier) throws NotFoundException {	    
        AbstractTypeImplementation_V0105 lTypeImplementation;
        
        // Only the lookup is under the lock. Loading happens outside it so a slow load does not
        // block other lookups, which means two threads may load the same type.
        synchronized (implementations) {
            if ((lTypeImplementation = (AbstractTypeImplementation_V0105) implementations.get(pNameIdentifier)) != null)
                return lTypeImplementation;
        }
        
        // INTERVAL?
        String lTypeName = pNameIdentifier.getString();
        
        // A name ending in INTERVAL is built over its base type, for example "INTINTERVAL" over
        // "INT". The recursive call also caches the base. A missing or unordered base is reported
        // as NotFoundException for the full name.
        if (lTypeName.endsWith("INTERVAL")) { //$NON-NLS-1$
            try {
                lTypeImplementation = new IntervalTypeImplementation(
                        getTypeImplementation(NameIdentifier.get(lTypeName.substring(
                                0,
                                lTypeName.length() - "INTERVAL".length()) //$NON-NLS-1$
                        )));
            } catch (NotFoundException e) {
                throw new NotFoundException(lTypeName, e);
            } catch (TypeIsNotOrderedException e) {
                throw new NotFoundException(lTypeName, e);
            }
            
            // Standard type?
        } else {
            lTypeImplementation = loadTypeImplementation(pNameIdentifier);
        }
        
        synchronized (implementations) {
            final AbstractTypeImplementation_V0105 lTypeImplementationPresent;
            
            // It was concurrently added by someone else?
            if ((lTypeImplementationPresent = (AbstractTypeImplementation_V0105) implementations.get(pNameIdentifier)) != null)
                lTypeImplementation = lTypeImplementationPresent;
            else
                implementations.put(pNameIdentifier, lTypeImplementation);
        }
        
        return lTypeImplementation;
    }
    
    /**
     * Returns the AbstractTypeImplementation for the given type name; if the
     * given type name is unknown then a NeededTypeNotFoundException is thrown
     *
     */
    public final AbstractTypeImplementation_V0105 getTypeImplementationWithoutException(
            NameIdentifier pNameIdentifier) {
        // Use where a missing type is fatal: the checked NotFoundException becomes an unchecked
        // NeededTypeNotFoundException.
        try {
            return getTypeImplementation(pNameIdentifier);
        } catch (NotFoundException e) {
            throw new NeededTypeNotFoundException(MyMessageFormat.format(
                    be.LORVAFEN.typeimplementations.Messages.getString("TypeImplementationsManager.NeededTypeNotfound"), //$NON-NLS-1$
                    new String[] { pNameIdentifier.getString() }), e);
        }
    }
    
    /**
     * Removes the <code>pNameIdentifier</code> type implementation from the cache.
     */
    public final void removeTypeImplementation(NameIdentifier pNameIdentifier) {
        // Operator removal happens under the same lock as the cache removal, so no lookup sees the
        // type removed while its operators remain.
        synchronized (implementations) {
            implementations.remove(pNameIdentifier);
            
            // Since we might switch database implementations and thus operators
            // return types might have changed, we have to remove operators
            // when removing types
            OperatorImplementationsManager.getInstance().removeAllOperatorsForType(pNameIdentifier);
        }
    }
    
    /**
     * Resets the type implementations manager to initial state, and lets the
     * operator implementations manager follow as well.
     */
    public final void reset() {
        // Preloading re-enters getTypeImplementation while this lock is held. Synchronisation is
        // reentrant, but every preload happens under the lock, and operators are reset only
        // afterwards.
        synchronized (implementations) {
            implementations.clear();
            preloadTypes();
            OperatorImplementationsManager.getInstance().reset();
        }
    }
    
}
