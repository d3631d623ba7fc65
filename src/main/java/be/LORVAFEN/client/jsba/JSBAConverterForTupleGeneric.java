/*
 * Turns a Tuple returned by the reflected method into the escaped external form of a value of the
 * given type implementation. The tuple's heading picks the possrep: a degree-zero heading uses the
 * default possrep, and any other heading uses the possrep named by its first attribute name. The
 * tuple's identifier-to-value map then supplies the component values from which the value is built
 * before formatting. Lookup and validation failures surface as IllegalArgumentException.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.MyPossrepImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForTupleGeneric extends JSBAConverterForTypeImplementation {

    /**
     * Supplies the possreps, either the default one or one looked up by name, that build and
     * format the value.
     */
    private AbstractTypeImplementation_V0105 typeImplementation;
	
    /**
     * Create a new JSBAConverterForTupleGeneric instance. 
     * 
     * @param fromDBMSRepresentationMethod the method whose returned tuple is
     *          converted to an external representation.
     * @param typeImplementation the type implementation whose possreps are
     *          used for the conversion.
     */
    JSBAConverterForTupleGeneric(
            final Method fromDBMSRepresentationMethod, final AbstractTypeImplementation_V0105 typeImplementation) {
        super(fromDBMSRepresentationMethod);
        this.typeImplementation = typeImplementation;
    }

    @Override
    String invokeMethodAndConvertToEscapedValueString(Object object
    			, Object[] args)  throws IllegalAccessException, InvocationTargetException {
        final be.LORVAFEN.typeimplementations.Tuple tuple = (be.LORVAFEN.typeimplementations.Tuple)getMethod().invoke(object, args);
        final MyReadOnlyMap identifierValueMap = tuple.identifierValueMap();
        final Heading heading = tuple.getHeading();
        // A tuple with no attributes names no possrep, so the default one is used with the tuple's
        // component map.
        if (heading.getDegree() == 0){
            try{
                final PossRepImplementation degreeZeroTuplePossRepImpl = 
                        this.typeImplementation.getDefaultPossrepImplementation();
                return (degreeZeroTuplePossRepImpl.valueToEscapedExternalRepresentation(
                        MyPossrepImplementation.valueFromIdentifierComponentValues(
                        degreeZeroTuplePossRepImpl, identifierValueMap), null));
        	} catch (final InvalidValueException e) {
		        // Components the possrep rejects are reported as an IllegalArgumentException
		        // wrapping the InvalidValueException.
		        throw new IllegalArgumentException(e);
            }
        }
        else {
            // the first attribute name of the heading names the possrep to use
            final NameIdentifier firstAttrNameIdentifier =
                    (NameIdentifier)heading.getAttributeNameIdentifiers().iterator().next();
            try{
            	// A name that matches no possrep of the type ends in the NotFoundException caught
            	// below.
            	final PossRepImplementation possRepImplementation = this.typeImplementation.
                        getPossrepImplementation(firstAttrNameIdentifier.getString());
            	return (possRepImplementation.valueToEscapedExternalRepresentation(
                    MyPossrepImplementation.valueFromIdentifierComponentValues(
                    possRepImplementation, identifierValueMap), null));
	        } catch (final NotFoundException e) {
	            // Both a missing possrep and invalid component values leave the method as
	            // IllegalArgumentException. The overridden method declares only
	            // IllegalAccessException and InvocationTargetException as checked exceptions.
	            throw new IllegalArgumentException(e);
	        } catch (final InvalidValueException e) {
	            throw new IllegalArgumentException(e);
	        }
        }
    }

}
