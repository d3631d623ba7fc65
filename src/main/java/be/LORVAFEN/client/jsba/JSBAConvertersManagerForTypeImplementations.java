package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsBitsImplementation;
import be.LORVAFEN.typeimplementations.DbmsDateImplementation;
import be.LORVAFEN.typeimplementations.DbmsTimeofdayImplementation;
import be.LORVAFEN.typeimplementations.IntervalTypeImplementation;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Chooses the converter for a getter from the kind of type implementation its value is for and
 * the getter's Java return type. Each kind accepts the Java types listed below; BigDecimal and
 * BigInteger are accepted for any type, their decimal text being a valid literal. Any other
 * combination is refused with JavaTypeToLorvaFenTypeConverterNotSupportedException, after which the
 * caller picks a converter by return type alone.
 * <ul>
 * <li>DATE: Calendar, Date, Long or long (milliseconds since the epoch);
 * <li>TIMEOFDAY: Calendar, Date, Long or long;
 * <li>BITS: byte[];
 * <li>interval types: List (the interval's begin and end) or Tuple.
 * </ul>
 */
abstract class JSBAConvertersManagerForTypeImplementations {

	/**
	 * Calendar and Date are tested with isAssignableFrom, so subclasses of either get the matching
	 * converter.
	 */
	private static final JSBAConvertersManagerForTypeImplementations DATE = new JSBAConvertersManagerForTypeImplementations() {
		@Override
		JSBAConverterForTypeImplementation getTypeSpecificConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation) {
			final Class returnType = method.getReturnType();
			if (Calendar.class.isAssignableFrom(returnType))
				return new JSBAConverterForDateFromCalendar(method);
			if (Date.class.isAssignableFrom(returnType))
				return new JSBAConverterForDateFromDate(method);
			// Long.TYPE covers a primitive long return; the converter still casts the boxed result
			// to Long.
			if (returnType == Long.class || returnType == Long.TYPE)
				return new JSBAConverterForDateFromLong(method);
			// Null makes getConverter fall back to the BigDecimal and BigInteger checks.
			return null;
		}
	};

	private static final JSBAConvertersManagerForTypeImplementations TIMEOFDAY = new JSBAConvertersManagerForTypeImplementations() {
		@Override
		JSBAConverterForTypeImplementation getTypeSpecificConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation) {
			final Class returnType = method.getReturnType();
			if (Calendar.class.isAssignableFrom(returnType))
				return new JSBAConverterForTimeOfDayFromCalendar(method);
			if (Date.class.isAssignableFrom(returnType))
				return new JSBAConverterForTimeOfDayFromDate(method);
			if (returnType == Long.class || returnType == Long.TYPE)
				return new JSBAConverterForTimeOfDayFromLong(method);
			return null;
		}
	};

	private static final JSBAConvertersManagerForTypeImplementations BITS = new JSBAConvertersManagerForTypeImplementations() {
		@Override
		JSBAConverterForTypeImplementation getTypeSpecificConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation) {
			// Only exactly byte[] matches, so other array types fall through to the generic
			// checks.
			return method.getReturnType() == byte[].class ? new JSBAConverterForBitsFromByteArray(method) : null;
		}
	};

	private static final JSBAConvertersManagerForTypeImplementations INTERVAL = new JSBAConvertersManagerForTypeImplementations() {
		@Override
		JSBAConverterForTypeImplementation getTypeSpecificConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation) {
			final Class returnType = method.getReturnType();
			if (List.class.isAssignableFrom(returnType))
				return new JSBAConverterForIntervalTypesFromList(method, (IntervalTypeImplementation) typeImplementation);
			if (be.LORVAFEN.typeimplementations.Tuple.class.isAssignableFrom(returnType))
				return new JSBAConverterForIntervalTypesFromTuple(method, (IntervalTypeImplementation) typeImplementation);
			return null;
		}
	};

	/**
	 * Used for every other kind of type implementation, so only BigDecimal and BigInteger getters
	 * get a converter.
	 */
	private static final JSBAConvertersManagerForTypeImplementations OTHER = new JSBAConvertersManagerForTypeImplementations() {
		@Override
		JSBAConverterForTypeImplementation getTypeSpecificConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation) {
			return null;
		}
	};

	/**
	 * @return the manager for the kind of the given type implementation
	 */
	static JSBAConvertersManagerForTypeImplementations forTypeImplementation(AbstractTypeImplementation_V0105 typeImplementation) {
		// The tests run in this order and the first match wins, so an instance of more than one of
		// these classes gets the earlier manager.
		if (typeImplementation instanceof DbmsDateImplementation)
			return DATE;
		if (typeImplementation instanceof DbmsTimeofdayImplementation)
			return TIMEOFDAY;
		if (typeImplementation instanceof DbmsBitsImplementation)
			return BITS;
		if (typeImplementation instanceof IntervalTypeImplementation)
			return INTERVAL;
		return OTHER;
	}

	/**
	 * @throws JavaTypeToLorvaFenTypeConverterNotSupportedException
	 *             if no converter of this manager accepts the getter's return type
	 */
	final JSBAConverterForTypeImplementation getConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation)
			throws JavaTypeToLorvaFenTypeConverterNotSupportedException {
		// Type-specific converters take precedence over the generic BigDecimal and BigInteger
		// ones.
		final JSBAConverterForTypeImplementation converter = getTypeSpecificConverter(method, typeImplementation);
		if (converter != null)
			return converter;
		final Class returnType = method.getReturnType();
		if (BigDecimal.class.isAssignableFrom(returnType))
			return new JSBAConverterForBigdecimalGeneric(method);
		if (BigInteger.class.isAssignableFrom(returnType))
			return new JSBAConverterForBigintGeneric(method);
		// The message is the fully qualified return type, a slash, then the implementation class
		// name, e.g. java.lang.String/ followed by that class name.
		throw new JavaTypeToLorvaFenTypeConverterNotSupportedException(returnType.getName() + '/' + typeImplementation.getClass().getName());
	}

	/**
	 * @return the converter for this kind of type implementation, or null if the getter's return
	 *         type is not one this kind converts
	 */
	abstract JSBAConverterForTypeImplementation getTypeSpecificConverter(Method method, AbstractTypeImplementation_V0105 typeImplementation);
}
