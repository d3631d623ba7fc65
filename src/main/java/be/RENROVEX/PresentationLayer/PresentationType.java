package be.RENROVEX.PresentationLayer;

import java.util.Locale;

/**
 * Converts between the strings a user enters and WaarValues, and chooses the renderers for a
 * field.
 */
public abstract class PresentationType {
	
	/**
	 * Determines whether this PresentationType is a logical used as control element
	 * @return true if this is a logical type.
	 */
	final boolean isTheBoolean()
	    { return this.getClass() == Logical.class; }

	/**
	 *
	 * @param value an input string which needs to be converted according to the rules
	 * 			of this PresentationType.
	 * @param userData the data of the current user.
	 * @return a WaarValue object representing the desired value of the attribute.
	 * @throws InvalidAttributeValueException if the value is not correct.
	 */
    public abstract WaarValue encode(String value, UserData userData, Locale locale)
            throws InvalidAttributeValueException;

	/**
	 *
	 * @return a default rendering object for this type
	 */
    public abstract Renderer getDefaultPresentationRenderingStyle();

    /**
     * @param presentationField the field of the empty list.
     * @return an empty string (in this default implementation),
     * 				but may be overridden by derived types.
     */
    public String getEmptyNakedStringRepresentation(PresentationField presentationField, Locale locale) {
        // both arguments must be non-null
        presentationField.getClass();
        locale.getClass();
    	return "";
    }

    public abstract String getNakedStringRepresentation(
    		                                                 WaarValue waarValue
    		                                               , OnLinePresentationFunction userFunction
    		                                               , PresentationField presentationField
    		                                               , Locale locale
    		                                               );

    /**
     *
     * @param renderingStyleName the name of the requested rendering style.
     * @return a rendering object for this type with the given style,
     *           or the default rendering object if the requested style
     *           is not available.
     */
    public abstract Renderer getPresentationRenderingStyle(String renderingStyleName);

	public abstract WaarValue getWaarValue(boolean b, Locale locale);

    public abstract WaarValue getWaarValue(int v, Locale locale) throws InvalidAttributeValueException;
    	
	public abstract WaarValue getWaarValue(long v, Locale locale) throws InvalidAttributeValueException;

	public abstract WaarValue checkValidWaarValue(
	                                                  WaarValue value
	                                                , UserData userData
	                                                ) throws InvalidAttributeValueException;
}
