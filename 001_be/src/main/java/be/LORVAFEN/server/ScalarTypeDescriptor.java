/*
 * Describes a scalar type found by name: its implementation, its equality operator and its index
 * properties are looked up once, when the descriptor is built. Interval types, whose names end in
 * INTERVAL, are built from the implementation and properties of the domain named before that
 * suffix. Other implementations are loaded by reflection from the configured packages, and a type
 * name is matched as a component only by its own name.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.util.NotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

final class ScalarTypeDescriptor extends AbstractDataType {

    static TypeImplementation findTypeImplementation(final String name) throws NotFoundException
    {
        if (name.toUpperCase().endsWith("INTERVAL"))
        {
            // The suffix test ignores case, and the domain name is the rest of the name as given:
            // "INTEGERINTERVAL" gives "INTEGER".
            final String domainName = name.substring(0, name.length() - "INTERVAL".length());
            final TypeImplementation impl = findTypeImplementation(domainName);
            final IndexHolder indexes = findTypeProperties(domainName);
            // Only ordered domains can form intervals; an unordered one ends in NotFoundException.
            if (indexes.isOrdered())
            {
                try
                {
                    // The step operators are looked up by the full interval name, such as
                    // NEXTINTEGERINTERVAL(INTEGERINTERVAL) and FIRSTINTEGERINTERVAL(); if any of
                    // the four is missing, the interval is built from the domain's key index
                    // operator alone.
                    final OperatorImplementation next = OperatorLookup.fromSignature("NEXT" + name + "(" + name + ")");
                    final OperatorImplementation prior = OperatorLookup.fromSignature("PRIOR" + name + "(" + name + ")");
                    final OperatorImplementation first = OperatorLookup.fromSignature("FIRST" + name + "()");
                    final OperatorImplementation last = OperatorLookup.fromSignature("LAST" + name + "()");
                    return new IntervalTypeImplementation(domainName, impl, indexes.getKeyIndex().getOperatorImplementation(), next, prior, first, last);
                }
                catch(final NotFoundException e)
                {
                    // no NEXT/PRIOR/FIRST/LAST operators available for this interval type
                    return new IntervalTypeImplementation(domainName, impl, indexes.getKeyIndex().getOperatorImplementation());
                }
            }
            else
                throw new NotFoundException();
        }
        // Packages are tried in list order and the first one holding a matching class wins; a
        // class missing from a package just moves on to the next.
        for (final String s: (LinkedList<String>) ServerEngine.typeImplementationPackages)
        {
            TypeImplementation t = null;
            Class<?> aClass;
            try
            {
                // The class name is Dbms plus the type name with only its first letter upper case,
                // plus Implementation: "integer" and "INTEGER" both give
                // DbmsIntegerImplementation.
                aClass = Class.forName(s + ".Dbms" + name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase() + "Implementation");
            }
            catch (ClassNotFoundException e)
            {
                continue;
            }            
            try
            {
                // A reachable no-argument constructor is used when there is one; when it cannot be
                // reached, IllegalAccessException leads to the class's public static getInstance
                // method instead.
                t = (TypeImplementation) aClass.newInstance();
            }
            catch (final InstantiationException e1)
            {
                // Each failure to create the instance becomes DbmsRuntimeException 294 naming the
                // type.
                throw new DbmsRuntimeException(294L, new String[] {name}, e1);
            }
            catch (final IllegalAccessException e1)
            {
                try
                {
                    final Method method = aClass.getMethod("getInstance");
                    t = (TypeImplementation) method.invoke(null);
                }
                catch (final SecurityException e2)
                {
                    throw new DbmsRuntimeException(294L, new String[] {name}, e1);
                }
                catch (final NoSuchMethodException e2)
                {
                    throw new DbmsRuntimeException(294L, new String[] {name}, e1);
                }
                catch (final IllegalArgumentException e2)
                {
                    throw new DbmsRuntimeException(294L, new String[] {name}, e2);
                }
                catch (final IllegalAccessException e2)
                {
                    throw new DbmsRuntimeException(294L, new String[] {name}, e2);
                }
                catch (final InvocationTargetException e2)
                {
                    throw new DbmsRuntimeException(294L, new String[] {name}, e2);
                }
            }
            return t;
        }
        // Reached when no package has the class, including when the package list is empty.
        throw new NotFoundException();
    }

    static IndexHolder findTypeProperties(final String name)
    {
        try
        {
            // When new Function(name) throws NotFoundException, a default IndexHolder is returned,
            // so a missing entry never fails the lookup.
            return new IndexHolder(new Function(name));
        }
        catch (final NotFoundException e)
        {
            return new IndexHolder();
        }
    }

    ScalarTypeDescriptor(final String scalarName) throws NotFoundException
    {
        // The equality operator is looked up as EQ_ plus the type name twice, for example
        // EQ_INTEGER_INTEGER; a missing implementation throws NotFoundException out of this
        // constructor.
        super(scalarName, findTypeImplementation(scalarName), 
        		OperatorLookup.findOperator("EQ_" + scalarName + "_" + scalarName),
        		findTypeProperties(scalarName));
    }

	@Override
	String getTypeKind()
	{
		return getTypeName();
	}

	@Override
	AbstractDataType coerceTo(final AbstractDataType t) throws NotFoundException
	{
		return resolveType(t);
	}

	@Override
	boolean hasComponent(final String name)
	{
		// For a scalar type the component test is a plain name test through isNamed.
		return isNamed(name);
	}

}
