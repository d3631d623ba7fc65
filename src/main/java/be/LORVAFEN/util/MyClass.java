package be.LORVAFEN.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class MyClass {

	/**
	 * An instance of the named class, as instantiate(Class) gives it; a class that cannot be
	 * found gives NotFoundException naming it.
	 */
	public static Object instantiate (final String aClassName) throws InstantiationException, IllegalAccessException, NotFoundException {
		final Class lClass;
		try {
			lClass = Class.forName (aClassName);
		} catch (ClassNotFoundException e) {
			throw new NotFoundException (aClassName, e);
		}
		return instantiate (lClass);
	}

	/**
	 * A new instance through the public no-argument constructor. A class whose constructor is not
	 * accessible (a singleton with a private constructor) is asked for its instance through its
	 * public static getInstance() instead; without one the IllegalAccessException stands.
	 */
	public static Object instantiate (final Class aClass) throws InstantiationException, IllegalAccessException {
		try {
			// Class.newInstance passes on checked exceptions thrown by the constructor,
			// undeclared.
			return aClass.newInstance();
		} catch (IllegalAccessException e) {
			final Method lGetInstance;
			try {
				// getMethod finds only public methods, inherited ones included.
				lGetInstance = aClass.getMethod ("getInstance");
			} catch (NoSuchMethodException nsme) {
				throw e;
			}
			if (!Modifier.isStatic (lGetInstance.getModifiers()))
				throw e;
			try {
				// Asked while its class is still initialising (the caller reached it from there), the
				// singleton is not yet set: it is then built through its private constructor.
				final Object lInstance = lGetInstance.invoke (null);
				if (lInstance != null)
					return lInstance;
				final Constructor lConstructor = aClass.getDeclaredConstructor();
				// Needed because the constructor is not accessible, which is what brought us here.
				lConstructor.setAccessible (true);
				return lConstructor.newInstance();
			} catch (NoSuchMethodException nsme) {
				throw e;
			} catch (InvocationTargetException ite) {
				// The exception thrown by getInstance or the constructor becomes the cause.
				InstantiationException lFailure = new InstantiationException (aClass.getName());
				lFailure.initCause (ite.getCause());
				throw lFailure;
			}
		}
	}

	private MyClass() {}
}
