package be.RENROVEX.PresentationLayer;

import java.util.Locale;

/**
 * The rendering process itself is quite formal: 
 * 
 *     1. An HTML field control is shown, with the name as specified in the 
 *     presentation symbol file. 
 *     2. In output mode, this is followed by the HTML string representing 
 *     the output value. Note that the default row template is already designed 
 *     to hide the label of a control if the current mode is EMPTY. 
 *     
 * This means that the only behaviour of a derived rendering class is to provide 
 * HTML representations of the control itself, and its value, if any. If the 
 * Rendering style needs its HTML representation to have a table, then row and 
 * columns names are allowed only to begin by the name of the application field 
 * itself or by a character outside the alfanumeric range, preferable one which 
 * looks neutral outside of the scope of HTML. If the Rendering style needs to 
 * nest tables within tables, then the outer table must follow the former naming 
 * convention, and the inner table can have any other name. 
 * 
 * This means that HTML field names that begin by an alfanumeric character must 
 * be used only for field name proper, unless, of course, this is done for design 
 * application constructs.
 *        
 * !!! WARNING !!! : rendering styles with tag headers should consider to design 
 *    it so that you cannot have two rendering styles for the same type of field 
 *    within the same rendering class which will result in the same row and table
 *    names, resulting in totally bizarre looking while always hard to determine results. 
 *
 */
public abstract class Renderer {
	   
	/**
	 * This function returns the HTML string representing an empty control field
	 * for this type and with this rendering style ; it works in the same way as
	 * the getHTML function seen below.
	 * 
	 * @param presentationField is the object describing the field in its environment
	 * @param 	locale
	 * @return  string the HTML string corresponding to an empty control field
	 */
	abstract String getEmptyHTML(PresentationField presentationField,Locale locale);
	   
    /**
     * This function returns the HTML string corresponding to the field of an output line,
     * with the specified presentation object for this type and with a particular rendering style.
     * 
     * NOTE:
     * In the case of list-type presentationFields, note that a subindex must be added to the
     * fieldname for each field in the dynamic columns.
     *
     * @param presentationFieldValue is the field value to be converted,
     * @param userFunction the function in which the presentation took place.
     * @param presentationField the field object as defined in the presentation function.
     * @param locale the locale set by the user
     * @return the HTML string as a String object.
     */
    abstract String getHTML(
                             WaarValue presentationFieldValue
                             , OnLinePresentationFunction userFunction
                             , PresentationField presentationField
                             , Locale locale
                             );
   
	/**
	 * The field name is inserted without escaping.
	 */
	final String getHTMLControlNameSpec(PresentationField presentationField)
	    { return " name=\"" + presentationField.getName() + "\"";}

	/**
	 * Emits nothing when the size spec is empty. PresentationField never leaves it null once
	 * parsing completes.
	 */
	final String getHTMLSizeAttributeSpec(PresentationField presentationField) {
		String presentationSizeSpec = presentationField.getPresentationSizeSpec();
		return presentationSizeSpec.length() > 0
				? " size=\"" + presentationSizeSpec + "\""
				: "";
	}

	/**
	 * -1 is the "no tab order" marker set by PresentationField.
	 */
	final String getHTMLTabIndexSpec(PresentationField presentationField) {
		int presentationFieldTabIndex = presentationField.getTabIndex();
		return presentationFieldTabIndex == -1 ? "" : " tabindex=\"" + presentationFieldTabIndex + "\"";
	}

    /**
     * Each replacement's output contains no quote or angle bracket, so every loop ends. "&" is not
     * escaped: for example, a<"b" becomes a&lt;&quot;b.
     */
    final String processEntityRefs(String presentationFieldValue) {
         StringBuilder stringBuilder = new StringBuilder(presentationFieldValue);
         int p;
         while ((p = stringBuilder.indexOf("\"")) >= 0)
             stringBuilder.deleteCharAt(p).insert(p, "&quot;");
         while ((p = stringBuilder.indexOf("<")) >= 0)
             stringBuilder.deleteCharAt(p).insert(p, "&lt;");
         while ((p = stringBuilder.indexOf(">")) >= 0)
             stringBuilder.deleteCharAt(p).insert(p, "&gt;");
         return stringBuilder.toString();
     }
}
