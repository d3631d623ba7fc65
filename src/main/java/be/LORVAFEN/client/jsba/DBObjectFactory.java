package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.ConstructorMissingException;
import be.LORVAFEN.client.TupleContainer;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * This class constructs <code>DBObjects</code> of a given <code>Class</code> from a Tuple. The custom is to also define a <code>Class</code>-derived interface that guarantees the availability of the getters (not the setters) that are used by such a factory method.
 * 
 */
public abstract class DBObjectFactory {

	/**
	 * Generates an Object of a given Class using a constructor of that Class. The Class must be public (as should be the constructor) and should have a public attribute-setter for every attribute that is present in the Heading defined by <code>tpl</code>.
	 * 
	 * @param tpl
	 *            the Tuple to be projected.
	 * @param desiredObjectClass
	 *            the objects class, eg. <code>OPTION.class</code>
	 * @return an object of type <code>desiredObjectClass</code>.
	 * @throws ClassDoesNotImplementDBObjectException
	 *             if the given <code>Class</code> that was intended to hold the ouput <code>Object</code> does not extend (directly or indirectly) <code>DBObject</code>.
	 * @throws ConstructorMissingException
	 *             if there is no public no-arg-constructor, or if the <code>Class</code> or such a Constructor are not public, or if the <code>Class</code> is abstract.
	 * @throws SettersMissingException
	 *             when at least one attribute setter for an attribute of the Heading of <code>tpl</code> was not found among the public <code>AttributeDef</code>-annotated methods of <code>desiredObjectClass</code>
	 */
	public static Object getObject( final Tuple tpl, final Class desiredObjectClass ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException, SettersMissingException {
		// Runs first so a class without a public no-arg constructor, an abstract class or a
		// non-DBObject class is rejected before any setter lookup is done.
		getPublicNoArgConstructor( desiredObjectClass );
		final Set atrNames = tpl.getHeading().getAttributeNames();
		final HashMap attrMethods = getSetterMethods( desiredObjectClass );
		final Map methodsToCall = MyMap.intersect( attrMethods, atrNames );

		// Every heading attribute needs a setter here; setters for attributes outside the heading
		// are allowed and simply never called.
		if (methodsToCall.size( ) != atrNames.size( )) {
			final ArrayList missingAttributes = new ArrayList( );
			missingAttributes.addAll( atrNames );
			// Only the names are listed here; the exception text is the missing attribute names,
			// then '/', then the class name.
			missingAttributes.removeAll( attrMethods.keySet( ) );
			throw new SettersMissingException( missingAttributes.toString( ) + '/' + desiredObjectClass.getName( ) );
		}

		// The map passed on holds only setters for attributes of this heading.
		return getObject( tpl, desiredObjectClass, methodsToCall );
	}

	/**
	 * Service method which does the bulk of the work.
	 * 
	 * @param tpl
	 * @param clazz
	 * @param methodsToCall
	 * @return
	 */
	public final static Object getObject( final Tuple tpl, final Class clazz, final Map methodsToCall ) {
		try {
			// Needs the public no-arg constructor that callers check with
			// getPublicNoArgConstructor; the checked reflection exceptions are rethrown unchecked.
			final Object o = clazz.newInstance( );
			for (final Iterator i = methodsToCall.entrySet( ).iterator( ); i.hasNext( );) {
				final Entry e = (Entry) i.next( );
				final String attName = (String) e.getKey( );
				// Setters whose attribute is not in this tuple's heading are skipped, so a
				// class-wide setter map from getSetterMethods can be passed as is.
				if (tpl.getHeading( ).containsAttribute( attName )) {
					final Method setter = (Method) e.getValue( );
					try {
						// Each setter gets exactly one argument, the tuple's ValueBuffer for that
						// attribute, matching the single-ValueBuffer shape getSetterMethods
						// selects.
						setter.invoke( o, new Object[] { tpl.valueBuffer( attName ) } );
					} catch (final IllegalAccessException iae) {
						// interal error
						throw new RuntimeException( iae );
					} catch (final InvocationTargetException ite) {
						// internal error
						throw new RuntimeException( ite );
					}
				}
			}
			// Runs after all setters, so the pre-update snapshot holds the values just loaded from
			// the tuple rather than the defaults.
			if (o instanceof UpdatableDBObject) {
				((UpdatableDBObject) o).setPreUpdateState( );
			}
			return o;
		} catch (final InstantiationException ie) {
			// internal error
			throw new RuntimeException( ie );
		} catch (final IllegalAccessException iae) {
			// internal error
			throw new RuntimeException( iae );
		}
	}

	public static Object[] getObjectArray( final TupleContainer container, final Class clazz ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException, SettersMissingException {
		return getObjectCollection( container, clazz ).toArray( );
	}

	public static Object[] getObjectArrayIgnoringMissingSetters( final TupleContainer container, final Class clazz ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException {
		return getObjectCollectionIgnoringMissingSetters( container, clazz ).toArray( );
	}

	/**
	 * @param container
	 * @param clazz
	 * @return
	 * @throws ClassDoesNotImplementDBObjectException
	 * @throws ConstructorMissingException
	 * @throws SettersMissingException
	 */
	public static Collection getObjectCollection( final TupleContainer container, final Class clazz ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException, SettersMissingException {
		final Heading heading = container.getHeading( );

		// heading and setter methods must match
		getPublicNoArgConstructor( clazz );
		final HashMap attrMethods = getSetterMethods( clazz );
		final MyReadOnlySet atrNames = heading.getAttributeNames( );

		// The heading is checked once for the whole container, and the same setter map is then
		// reused for every tuple, so reflection runs once rather than per tuple.
		if (!attrMethods.keySet( ).containsAll( atrNames )) {
			final ArrayList missingAttributes = new ArrayList( atrNames );
			missingAttributes.removeAll( attrMethods.keySet( ) );
			throw new SettersMissingException( missingAttributes.toString( ) + '/' + clazz.getName( ) );
		}

		// run through all tuples
		final Collection objects = new ArrayList( );
		// With an empty container the result is an empty collection, but the constructor and
		// setter checks above still run and can still throw.
		for (Tuple tpl : (Iterable<Tuple>) container) {
			objects.add( getObject( tpl, clazz, attrMethods ) );
		}

		return objects;
	}

	/**
	 * @param container
	 * @param clazz
	 * @return
	 * @throws ClassDoesNotImplementDBObjectException
	 * @throws ConstructorMissingException
	 */
	public static Collection getObjectCollectionIgnoringMissingSetters( final TupleContainer container, final Class clazz ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException {
		// only require constructor
		getPublicNoArgConstructor( clazz );
		// No heading check: heading attributes without a setter are left unset on each object.
		final HashMap attrMethods = getSetterMethods( clazz );

		// run through all tuples
		final Collection objects = new ArrayList( );
		for (Tuple tpl : (Iterable<Tuple>) container) {
			objects.add( getObject( tpl, clazz, attrMethods ) );
		}

		return objects;
	}

	/**
	 * Like {@link #getObject(Tuple, Class)}, but attributes without a setter are skipped.
	 * 
	 * @param tpl
	 * @param clazz
	 * @return
	 * @throws ClassDoesNotImplementDBObjectException
	 * @throws ConstructorMissingException
	 * @see #getObject(Tuple, Class)
	 */
	public final static Object getObjectIgnoringMissingSetters( final Tuple tpl, final Class clazz ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException {
		/* validations */
		getPublicNoArgConstructor( clazz );
		// Heading attributes with no setter are skipped; setters without a matching attribute are
		// never called.
		final HashMap attrMethods = getSetterMethods( clazz );

		return getObject( tpl, clazz, attrMethods );
	}

	/**
	 * Converts a tuple into a collection of <code>DBObjects</code> one using the constructor of each <code>DBObject Class</code> in <code>clazzes</code>.
	 * <p/>
	 * All of the attributes of the <code>tpl</code>-<code>Heading</code> need to be found back in the <code>DBObject Classes</code> in <code>clazzes</code> (as setter-methods). These setter-methods are annotated with <code>AttributeDef</code> and have one argument of type <code>ValueBuffer</code>.
	 * <p/>
	 * Attributes with a setter in a <code>Class</code> that are not in the <code>tpl</code>-<code>Heading</code>, and <code>tpl</code>-<code>Heading</code> attributes that have no setter in a <code>Class</code> in <code>clazzes</code>, are skipped silently for that <code>Class</code>.
	 * <p/>
	 * 
	 * @param tpl
	 *            tuple to convert into objects.
	 * @param clazzes
	 *            array with the desired objects' classes, they must be of <code>DBObject</code> or some derived form.
	 * @return Map from each <code>Class</code> to its <code>DBObject</code>.
	 * @throws ClassDoesNotImplementDBObjectException
	 *             if any of the given <code>Class</code> objects in argument <code>classes</code> does not implement <code>DBObject</code>.
	 * @throws ConstructorMissingException
	 *             if there is no public no-arg-constructor, or if the <code>Class</code> or such a Constructor are not public, or if the <code>Class</code> is abstract.
	 * @throws SettersMissingException
	 *             when at least one attribute setter for an attribute of the Heading of <code>tpl</code> was not found in any of the <code>clazzes</code>
	 */
	public static Map getObjects( final Tuple tpl, final Class[] clazzes ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException, SettersMissingException {
		/*
		 * 1) get all attrs
		 * 2) get all methods
		 * 3) check at least all one is used
		 * 4) fill in
		 */

		// 1) get all attrs
		final MyReadOnlySet attrNames = tpl.getHeading( ).getAttributeNames( );
		// Copied into a mutable set because names are removed from it as classes are scanned.
		final Set attrLeftUnused = new HashSet( );
		attrLeftUnused.addAll( attrNames );

		// 2) get all methods
		final Map attrSetterMethods = new HashMap( );
		for (int i = 0; i < clazzes.length; i++) {
			getPublicNoArgConstructor( clazzes[i] );
			final HashMap toAdd = getSetterMethods( clazzes[i] );
			// Keyed by Class, so a class listed twice in clazzes yields one entry and one object.
			attrSetterMethods.put( clazzes[i], toAdd );
			// An attribute counts as covered when any one class has a setter for it; it need not
			// be settable in every class.
			attrLeftUnused.removeAll( toAdd.keySet( ) );
		}

		// 3) check at least all one is used
		if (attrLeftUnused.size( ) > 0) {
			// No class name is appended, since the missing attributes belong to none of the
			// classes.
			throw new SettersMissingException( attrLeftUnused.toString( ) );
		}

		// 4) construct objects
		return toObjects( tpl, attrSetterMethods );
	}

	/**
	 * This method has the same semantics as <code>getObjects(Tuple tpl, Class[] clazzes)</code>, but is should be slightly faster in the case where it is applied on all Tuples in a TupleContainer.
	 * 
	 * @param container
	 *            with <code>Tuples</code> to convert into objects.
	 * @param clazzes
	 *            array with the desired object's classes.
	 * @return Collection with, for each <code>Tuple</code>, a Map from each <code>Class</code> to its <code>DBObject</code>.
	 * @see DBObjectFactory#getObjects(Tuple, Class[])
	 * @throws ClassDoesNotImplementDBObjectException
	 *             if any of the given <code>Class</code> objects in argument <code>classes</code> does not implement <code>DBObject</code>.
	 * @throws ConstructorMissingException
	 *             if there is no public no-arg-constructor, or if the <code>Class</code> or such a Constructor are not public, or if the <code>Class</code> is abstract.
	 * @throws SettersMissingException
	 *             when at least one attribute setter for an attribute of the Heading of <code>container</code> was not found in any of the <code>clazzes</code>
	 */
	public static Collection getObjectsCollection( final TupleContainer container, final Class[] clazzes ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException, SettersMissingException {
		/*
		 * 1) get all attrs
		 * 2) get all methods
		 * 3) check at least all one is used
		 * 4) fill in
		 */

		// 1) get all attrs
		final MyReadOnlySet attrNames = container.getHeading( ).getAttributeNames( );
		final Set attrLeftUnused = new HashSet( );
		attrLeftUnused.addAll( attrNames );

		// 2) get all methods
		final Map attrSetterMethods = new HashMap( );
		for (int i = 0; i < clazzes.length; i++) {
			getPublicNoArgConstructor( clazzes[i] );
			final HashMap toAdd = getSetterMethods( clazzes[i] );
			attrSetterMethods.put( clazzes[i], toAdd );
			// Same covering rule as getObjects: a setter in any one class is enough.
			attrLeftUnused.removeAll( toAdd.keySet( ) );
		}

		// 3) check at least all one is used
		if (attrLeftUnused.size( ) > 0) {
			throw new SettersMissingException( attrLeftUnused.toString( ) );
		}

		// 4) construct objects
		final Collection result = new ArrayList( );
		// Each element of the result is a separate Map from Class to object for one tuple, in
		// container iteration order.
		for (Tuple tuple : (Iterable<Tuple>) container) {
			final Map tupleResult = toObjects( tuple, attrSetterMethods );
			result.add( tupleResult );
		}
		return result;
	}

	/**
	 * @param who
	 * @return
	 * @throws ClassDoesNotImplementDBObjectException
	 * @throws ConstructorMissingException
	 */
	public static Constructor getPublicNoArgConstructor( final Class who ) throws ClassDoesNotImplementDBObjectException, ConstructorMissingException {
		try {
			// getConstructor only finds public constructors, so a non-public no-arg constructor
			// ends up in the NoSuchMethodException branch.
			final Constructor constructor = who.getConstructor( );
			// An abstract class can have a public constructor yet cannot be instantiated, so it is
			// rejected here too.
			if (Modifier.isAbstract( who.getModifiers( ) ) || !Modifier.isPublic( constructor.getModifiers( ) )
					|| !Modifier.isPublic( who.getModifiers( ) )) {
				throw new ConstructorMissingException( );
			}
			// Checked after the constructor, so a class failing both checks reports
			// ConstructorMissingException.
			if (!DBObject.class.isAssignableFrom( who )) {
				throw new ClassDoesNotImplementDBObjectException( who );
			}
			return constructor;
		} catch (final NoSuchMethodException nsme) {
			throw new ConstructorMissingException( nsme );
		}
	}

	/**
	 * Helper method for object constructor. The result is a map with (attributeName, Method) tuples.
	 * 
	 * @param desiredObjectClass
	 * @return
	 */
	public static HashMap getSetterMethods( final Class desiredObjectClass ) {
		final HashMap attrMethods = new HashMap( );
		// getMethods returns public methods only, inherited ones included, so setters declared in
		// superclasses are found.
		final Method desiredAttributeSetterMethods[] = desiredObjectClass.getMethods( );
		for (int i = 0; i < desiredAttributeSetterMethods.length; i++) {
			final Method toAdd = desiredAttributeSetterMethods[i];
			final Class parameterTypes[] = toAdd.getParameterTypes( );
			// Only one-argument methods taking a ValueBuffer (or subtype) and carrying
			// AttributeDef count; typed setters taking, say, a String are ignored.
			if ((parameterTypes.length == 1) && ValueBuffer.class.isAssignableFrom( parameterTypes[0] )) {
				final AttributeDef ad = toAdd.getAnnotation( AttributeDef.class );
				// If two methods name the same attribute, the later one in getMethods order
				// replaces the earlier, and that order is not specified.
				if (ad != null)
					attrMethods.put( ad.attributeName( ), toAdd );
			}
		}
		return attrMethods;
	}

	/**
	 * Constructs <code>DBObject</code>s to <code>attrSetterMethods[]</code>.
	 * 
	 * @param tpl
	 *            <code>Tuple</code> to construct objects from.
	 * @param attrSetterMethods
	 *            array with <code>Class, Map(attrNames, attrSettersMethod)</code>
	 * @return
	 */
	public final static Map toObjects( final Tuple tpl, final Map attrSetterMethods ) {
		final Map result = new HashMap( );
		for (final Iterator i = attrSetterMethods.entrySet( ).iterator( ); i.hasNext( );) {
			final Entry e = (Entry) i.next( );
			final Class clazz = (Class) e.getKey( );

			// Each class gets its own object built from the same tuple; the result map is keyed by
			// Class.
			result.put( clazz, getObject( tpl, clazz, (Map) e.getValue( ) ) );
		}
		return result;
	}

	/**
	 * Private constructor: only the static methods are meant to be used.
	 */
	private DBObjectFactory( ) {
	};
}
