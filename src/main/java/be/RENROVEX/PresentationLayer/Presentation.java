package be.RENROVEX.PresentationLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class Presentation {

	private static final String __LINK__ =
		"__LINK__";

	private static final String LABELSSUFFIX =
		".labels";

	private static final String PRESENTATIONSUFFIX =
		".pres";

	// **********************************************************************
	// Instance

	private Properties labelsForLanguageUnspecified =
		new Properties();
							// Default resourceBundle for key-value pairs

	private String message =
		"";

	private String name;

	private HashMap<String, Properties> nlPresentationLabels =
		new HashMap<String, Properties>();
							// List of all key-value pairs, for each supported natural language

	private LinkedList<String> presentationActions =
		new LinkedList<String>();
							// LinkedList of action names, read from pres file

	private HashMap<String, PresentationField> presentationFields =
		new HashMap<String, PresentationField>();
							// HashMap of PresentationField objects, fetched from pres file

	private HashMap<String, WaarValue> presentationValues =
		new HashMap<String, WaarValue>();
							// HashMap of values that have been set

	public Presentation(
		Class<? extends OnLinePresentationFunction> presentationFunctionClass,
		String name,
		Locale userLocale
	) throws WaarException {

		this.name = name;
		/*
		 * ************************************************************
		 * First, build the pres object, with its PresentationFields
		 * ************************************************************
		 */
		BufferedReader in;
		try {
			in = Architecture.getResourceReader(
				new StringBuilder(String.valueOf(name))
					.append(PRESENTATIONSUFFIX)
					.toString(),
				presentationFunctionClass
			);
		} catch (ResourceNotFoundException e) {
			// The ".pres" resource is required; a missing one aborts construction.
			throw new PresentationMissingException(name, userLocale);
		}
		String line;
		PresentationField currentListField = null;
							// Field currently being processed, value null indicates we're on top-level
		LinkedList<PresentationField> listFieldStack =
			new LinkedList<PresentationField>();
							// Stack to place intermediate currentListField values on
		PresentationField tempField;
		try {
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					/*
					 * Only process non-comment lines
					 */
					if (!line.startsWith("# ")) {
						// Blank lines and lines starting with "# " are skipped, so "#" without a
						// following space is parsed as a field. The length guard keeps
						// substring(0, 7) in range, and "ACTION " matches in any case.
						if (currentListField == null) {
							/*
							 * Top-level: create top-level field and assign it as
							 * currentListField if it's a list
							 */
							if (line.length() > 6 &&
								line.substring(0, 7).equalsIgnoreCase("ACTION ")) {
								/*
								 * **************************************
								 * Action
								 * **************************************
								 */
								presentationActions.addLast(line.substring(7).trim());
							} else {
								/*
								 * **************************************
								 * Not a new PresentationActionName
								 * **************************************
								 */
								tempField = new PresentationField(
									line, presentationFunctionClass, userLocale
								);
								// Only top-level fields are registered by name. Nested columns are
								// reachable only through their parent list, so
								// getPresentationField cannot find them. A repeated name replaces
								// the earlier field.
								presentationFields.put(tempField.getName(), tempField);
								if (tempField.getType() instanceof List ||
									tempField.getType() instanceof DynamicColumnList) {
									// Pushes the enclosing list, or null at top-level, so that the
									// matching ")" restores it.
									listFieldStack.addLast(currentListField);
									currentListField = tempField;
									// Only List fields get a table-row template; a
									// DynamicColumnList does not.
									if (currentListField.getType() instanceof List) {
										currentListField.setTableRowHtml(
											name, presentationFunctionClass
										);
									}
								}
							}
						} else {
							/*
							 * Current field is being processed
							 */
							if (!line.equals("(")) {
								// An opening "(" is skipped. Only ")" changes nesting, returning
								// to the enclosing list or to top-level.
								if (line.equals(")")) {
									if (listFieldStack.size() > 0) {
										currentListField = listFieldStack.removeLast();
									} else {
										currentListField = null;
									}
								} else {
									tempField = new PresentationField(
										line, presentationFunctionClass, userLocale
									);
									currentListField.addColumn(tempField);
									if (tempField.getType() instanceof List ||
										tempField.getType() instanceof DynamicColumnList) {
										listFieldStack.addLast(currentListField);
										currentListField = tempField;
										if (currentListField.getType() instanceof List) {
											currentListField.setTableRowHtml(
												name, presentationFunctionClass
											);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// Any fields parsed so far are discarded before the failure is reported.
			presentationFields.clear();
			throw new PresentationDefinitionsIOException(
				e, userLocale
			);
		} finally {
			try {
				// Closing failures are ignored so that they cannot hide a parse result or the
				// IOException thrown above.
				in.close();
			} catch (IOException e) {
			}
		}
		/*
		 * ************************************************************
		 * In the next code block, read the default, language-independent
		 * labels. These will then be used for unspecified languages
		 * ************************************************************
		 */
		try {
			InputStream is = Architecture.getResourceInputStream(
				new StringBuilder(String.valueOf(name))
					.append(LABELSSUFFIX)
					.toString(),
				presentationFunctionClass
			);
			try {
				labelsForLanguageUnspecified.load(is);
			} catch (IOException e) {
				// A labels file that cannot be read yields no default labels instead of an error.
				labelsForLanguageUnspecified.clear();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		} catch (ResourceNotFoundException e) {
			// In case there is no language-unspecified resource,
			// set to empty map
			labelsForLanguageUnspecified.clear();
		}
		/*
		 * ************************************************************
		 * In the next code block, read the language-specific labels.
		 * For each supported language, determine if a specific
		 * language file exists that denotes labels. If a specific
		 * file does not exist, the defaults are used.
		 * ************************************************************
		 */
		Set<String> supportedLanguages =
			Architecture.supportedLanguages().keySet();
		for (String language: supportedLanguages) {
			// The unspecified labels are defaults of this Properties object. clear() leaves
			// defaults in place, so a missing or unreadable language file still falls back to
			// them.
			Properties p = new Properties(
				labelsForLanguageUnspecified
			);
			try {
				// Resource name is the presentation name, ".labels.", then the language key, e.g.
				// "Order" and "NL" give "Order.labels.NL".
				InputStream is = Architecture.getResourceInputStream(
					new StringBuilder(String.valueOf(name))
						.append(LABELSSUFFIX)
						.append('.')
						.append(language)
						.toString(),
					presentationFunctionClass
				);
				try {
					p.load(is);
				} catch (IOException e) {
					p.clear();
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			} catch (ResourceNotFoundException e) {
				// A missing language file is not an error
				p.clear();
			}
			// Every supported language gets an entry, even when it has no file of its own.
			nlPresentationLabels.put(language, p);	// Set either retrieved or default resourceBundle
		}
	}

	// **********************************************************************
	// Private methods
	// **********************************************************************

	private void eraseInputFields(Locale userLocale) {
		Locale l = userLocale == null ? Architecture.getDefaultLocale() : userLocale;
		PresentationField pf;
		String key;
		for (Map.Entry<String, PresentationField> e: presentationFields.entrySet()) {
			key = e.getKey();
			pf = e.getValue();
			if (pf.isInputEnabled()) {
				// Boolean input fields keep a key holding false; other input fields lose their
				// key, so absence means "no value".
				if (pf.getType().isTheBoolean()) {
					// Boolean input fields are reset to false instead of
					// being left without a value.
					presentationValues.put(key, pf.getType().getWaarValue(false, l));
				} else {
					presentationValues.remove(key);
				}
			}
		}
		return;
	}

	private void setPresentationInputValuesFromLinkParameters(
		HttpServletRequest request,
		UserData userData
	) throws InvalidAttributeValueException {
		Enumeration<?> param = request.getParameterNames();
		String key;
		String sanitizedKey;
		PresentationField pf;
		String inputValue;
		Locale l;
		while (param.hasMoreElements()) {
			key = (String) param.nextElement();
			// The prefix check is case-sensitive and made on the raw name. Entity references are
			// decoded before the prefix is cut, so "__LINK__city" sets the field "city". Unlike
			// plain parameters, this can set any known field, including ones that are not
			// input-enabled.
			if (key.startsWith(__LINK__)) {
				// ****************************************************************
				// Only do this if attribute literally starts with the sequence
				// of characters __LINK__
				// ****************************************************************
				sanitizedKey = HTMLEntityRefs.V4_0.fromEntityRefsToUnicodeString(
					key
				).substring(__LINK__.length());
				// Cut off the front part
				if (presentationFields.containsKey(sanitizedKey)) {
					// Only parameters naming a known field are processed
					pf = presentationFields.get(sanitizedKey);
					inputValue = request.getParameter(key);
					// Falls back to the default locale both when there is no user data and when
					// its locale is null.
					l = userData == null ?
						Architecture.getDefaultLocale() : userData.getLocale();
					if (l == null) {
						l = Architecture.getDefaultLocale();
					}
					// An empty Logical value is replaced by the localized "Logical.False" text,
					// which must be accepted by the type's encode. Unlike other types, Logical
					// input is passed through without entity decoding.
					if (pf.getType() instanceof Logical) {
						if (inputValue != null && inputValue.length() > 0) {
							presentationValues.put(
								sanitizedKey,
								pf.getType().encode(
									inputValue,
									userData,
									l
								)
							);
						} else {
							presentationValues.put(
								sanitizedKey,
								pf.getType().encode(
									I18N.getString(
										l, "Logical.False"
									),
									userData,
									l
								)
							);
						}
					} else {
						// ****************************************************************
						// Don't set null values, but keep default value settings,
						// and empty field if necessary
						// This implements the necessary "working" of the default values !
						// ****************************************************************
						if (inputValue != null && inputValue.length() > 0) {
							// Empty or missing input leaves the key absent, so
							// setPresentationValuesIncludingDefaults can fill in the default
							// afterwards.
							presentationValues.put(
								sanitizedKey,
								pf.getType().encode(
									HTMLEntityRefs.V4_0.fromEntityRefsToUnicodeString(
										inputValue
									),
									userData,
									l
								)
							);
						}
					}
				}
			}
		}
		return;
	}

	private void setPresentationInputValuesFromReqParameters(
		HttpServletRequest request,
		UserData userData
	) throws InvalidAttributeValueException {
		Enumeration<?> param = request.getParameterNames();
		String key;
		String sanitizedKey;
		PresentationField pf;
		String inputValue;
		Locale l;
		while (param.hasMoreElements()) {
			key = (String) param.nextElement();
			sanitizedKey = HTMLEntityRefs.V4_0.fromEntityRefsToUnicodeString(
				key
			);
			// Matching uses the decoded name, but the value is read with the raw parameter name.
			if (presentationFields.containsKey(sanitizedKey)) {
				// Only parameters naming a known field are processed
				pf = presentationFields.get(sanitizedKey);
				// Parameters for fields that are not input-enabled are ignored.
				if (pf.isInputEnabled()) {
					inputValue = request.getParameter(key);
					l = userData == null ?
						Architecture.getDefaultLocale() : userData.getLocale();
					if (l == null) {
						l = Architecture.getDefaultLocale();
					}
					if (pf.getType() instanceof Logical) {
						if (inputValue != null && inputValue.length() > 0) {
							presentationValues.put(
								sanitizedKey,
								pf.getType().encode(
									inputValue,
									userData,
									l
								)
							);
						} else {
							presentationValues.put(
								sanitizedKey,
								pf.getType().encode(
									I18N.getString(
										l, "Logical.False"
									),
									userData,
									l
								)
							);
						}
					} else {
						// ****************************************************************
						// Don't set null values, but keep default value settings,
						// and empty field if necessary
						// This implements the necessary "working" of the default values !
						// ****************************************************************
						if (inputValue != null && inputValue.length() > 0) {
							presentationValues.put(
								sanitizedKey,
								pf.getType().encode(
									HTMLEntityRefs.V4_0.fromEntityRefsToUnicodeString(
										inputValue
									),
									userData,
									l
								)
							);
						}
					}
				}
			}
		}
		return;
	}

	// **********************************************************************
	// Package-friendly methods
	// **********************************************************************

	Properties getLabels(
		Locale userLocale
	) {
		// The key is the locale's language upper-cased, e.g. "nl" becomes "NL", and it must match
		// the keys of supportedLanguages. A language without an entry gets the unspecified labels.
		// userLocale must not be null.
		Properties labels = nlPresentationLabels.get(
			userLocale.getLanguage().toUpperCase()
		);
		if (labels == null) {
			return labelsForLanguageUnspecified;
		} else {
			return labels;
		}
	}

	LinkedList<String> getPresentationActions() {
		// Returns the live list of action names, in file order.
		return presentationActions;
	}

	// **********************************************************************
	// Package-friendly (role) methods, to be used by
	// OnLinePresentationFunction
	// **********************************************************************

	void setMessage(String message) {
		this.message = message;
	}

	void setPresentationValuesIgnoringDefaults(
		HttpServletRequest req,
		UserData userData
	) throws MandatoryFieldMissingException, InvalidAttributeValueException {
		// Erasing first keeps values from an earlier request from satisfying the mandatory check.
		eraseInputFields(userData == null ? Architecture.getDefaultLocale() : userData.getLocale());
		// Sets initial values of input fields, ensuring that
		// no stale values are used.  This is done now by
		// eliminating the value for each input field.
		setPresentationInputValuesFromReqParameters(req, userData);
		// Assign presentation parameter values to the former.
		// This might trigger an exception if improper assignments
		// are made, e.g. non-numeric value in numeric field.
		PresentationField pf;
		String key;
		for (Iterator<PresentationField> it = presentationFields.values().iterator(); it.hasNext();) {
			pf = it.next();
			key = pf.getName();
			// Only input-enabled mandatory fields without a value fail. The first such field
			// throws, and values already set by this call stay stored.
			if (presentationValues.get(key) == null) {
				if (pf.isInputEnabled()) {
					if (!pf.isMandatory()) {
						// Non-mandatory fields may stay without a value.
						continue;
					} else {
						// Considered mandatory fields' empty values should
						// throw an error, because they should be filled in.
						throw new MandatoryFieldMissingException(
							key,
							userData == null ? Architecture.getDefaultLocale() : userData.getLocale()
						);
					}
				}
			}
		}
		return;
	}

	void setPresentationValuesIncludingDefaults(
		HttpServletRequest req,
		UserData userData
	) throws InvalidAttributeValueException {
		eraseInputFields(userData == null ? Architecture.getDefaultLocale() : userData.getLocale());
		// Sets initial values of input fields, ensuring that
		// no stale values are used.  This is done now by
		// eliminating the value for each input field.
		setPresentationInputValuesFromReqParameters(req, userData);
		// Assign presentation parameter values to the former.
		// This might trigger an exception if improper assignments
		// are made, e.g. non-numeric value in numeric field.
		setPresentationInputValuesFromLinkParameters(req, userData);
		// Assign values passed through "__LINK__" parameters.
		// ************************************************
		// Now assign the necessary DEFAULTS
		// ************************************************
		PresentationField pf;
		// Uses containsKey, so a boolean input field reset to false by eraseInputFields never
		// receives its default value.
		for (Iterator<PresentationField> it = getPresentationFields().values().iterator(); it.hasNext();) {
			pf = it.next();
			if (pf.getDefaultValue() != null &&
				!presentationValues.containsKey(pf.getName())) {
				// A default is only assigned where no value was supplied.
				presentationValues.put(pf.getName(), pf.getDefaultValue());
			}
		}
		return;
	}

	// **********************************************************************
	// Methods to support Functions, called from Functions
	// **********************************************************************

	/**
	 * Method to return the last assigned message field of this
	 * <code>Presentation</code>
	 * @return the message
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * Method to return the name of the static text file specifying
	 * the table structure of this <code>Presentation</code>.
	 * @return the name of the file
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Method to return a field in this <code>Presentation</code>.
	 * @param presentationFieldName the name of the field to be retrieved.
	 * @return the requested field
	 * @exception PresentationFieldMissingException if the field
	 * whose name matches the value of the <code>presentationFieldName</code>
	 * parameter that is passed, is not present in this <code>Presentation</code>.
	 */
	public final PresentationField getPresentationField(
		String presentationFieldName,
		Locale userLocale
	) throws WaarException {
		// Only top-level fields are found here; nested list columns are not registered by name.
		if (presentationFields.containsKey(presentationFieldName)) {
			return presentationFields.get(presentationFieldName);
		} else {
			throw new PresentationFieldMissingException(
				presentationFieldName, name, userLocale
			);
		}
	}

	/**
	 * @return the fields of this <code>Presentation</code>, by name.
	 */
	public final HashMap<String, PresentationField> getPresentationFields() {
		// Returns the live map, so changes made by callers affect this presentation.
		return presentationFields;
	}

	public final HashMap<String, WaarValue> getPresentationValues() {
		// Returns the live map of current values, not a copy.
		return presentationValues;
	}

	/**
	 *
	 * @param fieldName a <code>String</code> with the field's name
	 * @param inOutMode the field's new mode, which must
	 * be input-only (do
	 * not output the value), output-only (do not provide for any value
	 * input), or a combination of both.
	 */
	public final void setPresentationFieldInOutMode(
		String fieldName, InOutMode inOutMode, Locale userLocale
	) throws WaarException {
		// Throws PresentationFieldMissingException when no top-level field has this name.
		getPresentationField(fieldName, userLocale)
			.setInOutMode(inOutMode);
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(name))
			.append(presentationFields)
			.toString();
	}

}
