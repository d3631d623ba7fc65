/*
 * Parses one comma-separated field definition into the field's name, type, default value,
 * mandatory flag, tab position, input mode, renderer and size spec. The type comes from
 * Architecture. List and DynamicColumnList types also get a column map, which addColumn fills and
 * getColumn reads. setTableRowHtml loads a row template resource separately, and renderers read
 * the tab index, size spec and input flag through the getters.
 */
package be.RENROVEX.PresentationLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class PresentationField {
	
	// number of comma-separated attributes in the definition string
	private static int QY_ATTRIBUTES_MAX = 8;
	private static final String TABLEROWHTML = ".tablerowhtml";

	/**
	 * Non-null only when the type is List or DynamicColumnList.
	 */
	private HashMap<String,PresentationField> listFieldMap;
	private WaarValue defaultValue;
	private boolean mandatory;
	private boolean inputEnabled;
	private String name = "";
	private Renderer presentationRenderer;
	private StringBuffer rowTemplateText;
	private String presentationSizeSpec;
	private int tabIndex = -1;
	private PresentationType type;
	
	/**
	 * Reads exactly QY_ATTRIBUTES_MAX positions. Missing trailing entries are read as empty
	 * strings, and any text after the eighth comma is ignored. For example, "qty,X,,0" gives name
	 * qty, the type Architecture resolves for X, no default value, not mandatory, tabIndex -1,
	 * input enabled for a non-list type, the type's default renderer and an empty size spec.
	 */
	PresentationField(
			                   String txt
					         , Class<? extends OnLinePresentationFunction> presentationFunctionClass
					         , Locale locale
			         ) throws WaarException {
		int ord = 0;
		String remain = txt;
		do {
			int commaPos = remain.indexOf(",");
			String keyWord;
			if (commaPos >= 0) {
				keyWord = remain.substring(0, commaPos).trim();
				remain = remain.substring(commaPos + 1);
			} else {
				keyWord = remain.trim();
				remain = "";
			}
			switch  (ord) {
			case 0 : // the name of the field
				name = keyWord;
				break;
			case 1 : // the type of the field
				type = Architecture.getAttributeType(
						                                                keyWord
						                                              , presentationFunctionClass
						                                              , locale
						                            );
			    if (type instanceof List || type instanceof DynamicColumnList) {
			    	listFieldMap = new HashMap<String,PresentationField>();
			    }
				break;
			case 2 : // the default value of the field
				// Runs only after position 1 has set type. The default is encoded with no
				// UserData, and any exception from encode propagates out of the constructor.
				if (keyWord.length() > 0) defaultValue = type.encode(keyWord,null,locale);
				break;
			// An empty entry means mandatory. List types are never mandatory, whatever the entry
			// says. For other types, any entry other than 0, 1, OPTIONAL or MANDATORY (the words
			// case-insensitive) throws IllegalArgumentException.
			case 3 : // is at least one value mandatory?
				// only for a non-list field, you can decide whether it is mandatory
				if ((type instanceof List || type instanceof DynamicColumnList)
					|| keyWord.equals("0") || keyWord.equalsIgnoreCase("OPTIONAL")) {
					mandatory = false;
				} else {
					if (keyWord.equals("") || keyWord.equals("1") || keyWord.equalsIgnoreCase("MANDATORY")) {
						mandatory = true;
					} else
						throw new IllegalArgumentException(keyWord);
				}
				break;
			case 4 : // the position in the tab-order
				// A non-numeric entry makes parseInt throw NumberFormatException. Renderers treat
				// -1 as meaning no tabindex attribute.
				if (keyWord.length() > 0) tabIndex = Integer.parseInt(keyWord);
				else tabIndex = -1;
				break;
			case 5 : // can the user modify the value?
				//only for a non-list field, you can decide whether the input is enabled
				if ((type instanceof List || type instanceof DynamicColumnList)) {
					inputEnabled = false;
				} else {
					// Empty or INPUT enables input and OUTPUT disables it, both case-insensitive;
					// any other word throws.
					if (keyWord.length() == 0 || keyWord.equalsIgnoreCase("INPUT")) {
						inputEnabled = true;
					} else if (keyWord.equalsIgnoreCase("OUTPUT")) {
						inputEnabled = false;
					} else {
						throw new IllegalArgumentException(keyWord);
					}
				}
				break;
			case 6 : // the rendering style for output
				if (keyWord.length() > 0)
					presentationRenderer = type.getPresentationRenderingStyle(keyWord);
				else
					presentationRenderer = type.getDefaultPresentationRenderingStyle();
				break;
			case 7 : // the size specification
				if (keyWord.length() > 0) presentationSizeSpec = keyWord;
				else presentationSizeSpec = "";
				break;
			default :
			}
			ord++;
		} while (ord < QY_ATTRIBUTES_MAX);
	}
	
	/**
	 * Returns 0 for non-list fields, which have no column map.
	 */
	int getColumnCount()
		{ return listFieldMap == null ? 0 : listFieldMap.size(); }
	
	/**
	 * @return 	the field default value or null to use the Type Converter default value.
	 */
	WaarValue getDefaultValue()
	    {  return defaultValue; }

	final Renderer getPresentationRenderer()
		{ return presentationRenderer; }
		
	int getTabIndex()
		{ return tabIndex; }

	final boolean isInputEnabled()
		{ return inputEnabled; }

	boolean isMandatory()
		{ return mandatory; }

	/**
	 * Any mode other than IN, null included, disables input and overrides the definition's entry.
	 */
	final void setInOutMode(InOutMode mode)
		{ this.inputEnabled = mode == InOutMode.IN; }
	
	/**
	 * Reads the resource "<presentationName>.<name>.tablerowhtml"; for example, presentation
	 * Orders and field lines give "Orders.lines.tablerowhtml". Lines are joined with no separator
	 * because readLine drops line ends. A read error or a missing resource sets an error message
	 * as the template text instead of throwing.
	 */
	void setTableRowHtml(
			                       String presentationName
					             , Class<? extends OnLinePresentationFunction> presentationFunctionClass
			            ) {
		rowTemplateText = new StringBuffer(8192);
		String tableRowHTMLResourceName = presentationName + "." + name + TABLEROWHTML;
		try {
			BufferedReader in = Architecture.getResourceReader(
					                                               tableRowHTMLResourceName
							                                     , presentationFunctionClass
							                                     );
			try {
				String line;
				while ((line = in.readLine()) != null) {
					rowTemplateText.append(line);
				}
			} catch (IOException e1) {
				rowTemplateText = new StringBuffer("Error while building table row template : " + e1.getMessage());
			} finally {
				try {
						in.close();
				} catch (IOException e) {
					e.printStackTrace(System.err);
				}
			}
		} catch (ResourceNotFoundException e) {
			rowTemplateText = new StringBuffer("Table row template HTML resource "
				       + tableRowHTMLResourceName + " not found.");
		}	
	}

    /**
     * Only for list fields, because listFieldMap is null otherwise. A column with the same name
     * replaces the earlier one.
     */
    public void addColumn(PresentationField presentationField) {
    		listFieldMap.put(presentationField.getName(), presentationField);
    }

	/**
	 * Throws for non-list fields. For a list field, returns null when no column has that name.
	 */
	public PresentationField getColumn(String columnName, Locale locale)
	    throws NoColumnsInNonListFieldsException
	{
		if (listFieldMap == null) {
			throw new NoColumnsInNonListFieldsException(name, type.getClass().getName(), columnName, locale);
		}
		return listFieldMap.get(columnName);
	}
	
	public String getName() {
		return name;
	}

	public String getPresentationSizeSpec() {
		return presentationSizeSpec;
	}

	public StringBuffer getRowTemplateText() {
		return rowTemplateText;
	}

	public PresentationType getType() {
		return type;
	}
	
	public String toString() {
		return name + " " + type;
	}

	public WaarValue checkValidWaarValue(WaarValue value, UserData userData)
	    throws InvalidAttributeValueException {
			return type.checkValidWaarValue(value, userData);	
		}

}
