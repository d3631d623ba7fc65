package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.NotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An AnnotatedMethodInvoker represents a getter method.
 */
/* package */ final class AnnotatedMethodInvoker
extends JSBAMethodInvoker {
	/** The TypeName as provided by the annotation attribute. */
	private String typeName;
	/** Must we escape the return string? */
	/* package */ boolean requiresEscaping;
	/** The converter that has been selected to convert the return value to a string. */
	/* package */ JSBAConverterForTypeImplementation converter;

	private static JSBAConverterForTypeImplementation createConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation) {
		// A primitive return type gets a type-specific converter; every other return type goes
		// through the object converter selection.
		return method.getReturnType().isPrimitive() ? createPrimitiveConverter(method) : createObjectConverter(method, typeImplementation); 
	}

	/**
	 * Creates an appropriate converter for a method returning an object.
	 * @param method The getter method.
	 * @param typeImplementation The type implementation, or null if none was found.
	 * @return The converter.
	 */
	private static JSBAConverterForTypeImplementation createObjectConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation) {
		JSBAConverterForTypeImplementation converter;
		Class returnType = method.getReturnType();
		// The CharSequence test comes first, so a String getter always gets the char sequence
		// converter, even when a tuple-capable type implementation is known.
		if (CharSequence.class.isAssignableFrom(returnType)) 
			converter = new JSBAConverterForCharSequenceGeneric(method);
		else if (typeImplementation != null && be.LORVAFEN.typeimplementations.Tuple.class.isAssignableFrom(returnType))
			converter = new JSBAConverterForTupleGeneric(method, typeImplementation);
		else
			converter = new JSBAConverterForObjectGeneric(method);
		return converter;
	}

	/** 
	 * Creates an appropriate converter for a method returning a primitive.
	 * @param method The getter method.
	 * @return The converter.
	 */
	private static JSBAConverterForTypeImplementation createPrimitiveConverter(Method method) {
		JSBAConverterForTypeImplementation converter;
		Class returnType = method.getReturnType();
		// void counts as primitive for reflection, so a void getter reaches the final branch and
		// raises IllegalArgumentException carrying "void".
		if (returnType == Byte.TYPE) 
			converter = new JSBAConverterForByteGeneric(method);
		else if (returnType == Character.TYPE) 
			converter = new JSBAConverterForCharGeneric(method);
		else if (returnType == Short.TYPE) 
			converter = new JSBAConverterForShortGeneric(method);
		else if (returnType == Integer.TYPE) 
			converter = new JSBAConverterForIntGeneric(method);
		else if (returnType == Long.TYPE) 
			converter = new JSBAConverterForLongGeneric(method);
		else if (returnType == Float.TYPE) 
			converter = new JSBAConverterForFloatGeneric(method);
		else if (returnType == Double.TYPE) 
			converter = new JSBAConverterForDoubleGeneric(method);
		else if (returnType == Boolean.TYPE) 
			converter = new JSBAConverterForBooleanGeneric(method);
		else
			throw new IllegalArgumentException(returnType.getName());
		return converter;
	}

	/**
	 * Creates an AnnotatedMethodInvoker for a given method, annotated property, and the index 
	 * of the attribute definition array to read the type from.
	 * @param method The getter method.
	 * @param pathProperty The annotation of the getter method.
	 * @param i The index of the attribute definition to use.
	 */
	/* package */ AnnotatedMethodInvoker(Method method, GetterMethod pathProperty, int i) {
		final AttributeDef[] attributeDefs = pathProperty.attributeDefs();
		// A single attribute definition is shared whatever i is. Otherwise i selects the
		// definition and must be in range, or the array access throws.
		if (attributeDefs.length == 1) {
			this.requiresEscaping = attributeDefs[0].requiresEscaping();
			this.typeName = attributeDefs[0].typeName();
		} else {
			this.requiresEscaping = attributeDefs[i].requiresEscaping();
			this.typeName = attributeDefs[i].typeName();
		}
		try {
			// Fallback order: first the converter registered for the type implementation; if that
			// combination is unsupported, a converter chosen from the return type; if the type
			// name is unknown, a return-type converter with no type implementation.
			AbstractTypeImplementation_V0105 typeImplementation = TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(typeName));
			try {
				this.converter = JSBAConvertersManagerForTypeImplementations.forTypeImplementation(typeImplementation).getConverter(method, typeImplementation);
			} catch (JavaTypeToLorvaFenTypeConverterNotSupportedException e) {
				this.converter = createConverter(method, typeImplementation);
			}
		} catch (NotFoundException e) {
			this.converter = createConverter(method, null);
		}
	}
	
	/** 
	 * Gets the value of the method as an escaped string, using the converter. 
	 * @param instance The object to invoke the getter on.
	 * @param args The arguments of the getter.
	 * @return the value of the method as an escaped string, using the converter
	 */
	@Override
	public String invokeGetterAndConvertToString(Object instance, Object[] args) throws IllegalAccessException, InvocationTargetException {
		final String answer = converter.invokeMethodAndConvertToEscapedValueString(instance, args);
		// Bracket escaping is applied after conversion, and only when the annotation's
		// requiresEscaping flag is set.
		return requiresEscaping ? BracketParser.meta(answer) : answer ;
	}
}
