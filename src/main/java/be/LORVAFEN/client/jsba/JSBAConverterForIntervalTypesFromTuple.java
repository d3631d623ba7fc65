package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.IntervalTypeImplementation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForIntervalTypesFromTuple extends JSBAConverterForTypeImplementation {
    /**
     * Supplies both the possrep used for output and the mapping from tuple components to an
     * interval value.
     */
    private IntervalTypeImplementation intervalType;

    /**
     * Creates a {@link JSBAConverterForTypeImplementation} for the 
     * <code>fromDBMSRepresentationMethod</code>. The JAVA type of the value returned by
     * this method must be a subclass of the
     * {@link be.LORVAFEN.typeimplementations.Tuple} class.
     */
    JSBAConverterForIntervalTypesFromTuple(final Method fromDBMSRepresentationMethod, 
    		final IntervalTypeImplementation intervalType) {
        super(fromDBMSRepresentationMethod);
        this.intervalType = intervalType;
    }

    @Override
    String invokeMethodAndConvertToEscapedValueString(Object object, Object[] args) 
    		throws IllegalAccessException, InvocationTargetException {
        // The method must return a Tuple, or the cast throws ClassCastException.
        final be.LORVAFEN.typeimplementations.Tuple tuple = (be.LORVAFEN.typeimplementations.Tuple)this.getMethod().invoke(object, args);
        // The interval value is rebuilt from the tuple's identifier-to-value map, then rendered
        // with the interval type's default possrep.
        return (this.intervalType.getDefaultPossrepImplementation()
                .valueToEscapedExternalRepresentation(this.intervalType.
                        valueFromIdentifierComponentValues(
                        tuple.identifierValueMap()), null));

    }

}
