package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Classe abstraite de base pour les types énumérés dont les valeurs
 * sont numérotées à partir de 1, dans l'ordre des libellés.
 */
public abstract class NumberedEnumerationType extends GenericEnumerationType {
	/**
	 * Vaut vrai si au moins deux libellés de l'enum ne diffèrent que par la casse ;
	 * dans ce cas la comparaison des libellés tient compte de la casse.
	 */
	private boolean caseSensitive = false;
	/**
	 * Label i-1 stands for value i, so numbering starts at 1.
	 */
	private String[] labels;

	/**
	 * L'enumeration est initialisé par ses valeurs
	 */
	public NumberedEnumerationType(String[] labels) {
		this.labels = labels;
		// Labels are compared in upper case. The first pair that differs only by case, such as
		// "Yes" and "YES", makes matching case sensitive for the whole type, and the loop stops
		// there.
		HashSet<String> s = new HashSet<String>();
		for (int i = 0; (i < labels.length) && !caseSensitive; i++) {
			String ucLabel = labels[i].toUpperCase();
			if (s.contains(ucLabel)) {
				caseSensitive = true;
			} else {
				s.add(ucLabel);
			}
		}
	}

	/**
	 * Retourne le tableau des libellés associés à l'énumération.
	 */
	final String[] getLabels() {
		return labels;
	}

	/**
	 * Retourne une instance de NumberedEnumerationValue si la chaine <code>val</code>
	 * correspond à l'un des libellés (en tenant compte de la casse si <code>caseSensitive</code>
	 * vaut vrai), ou bien si elle représente un entier qui ne dépasse pas le nombre de libellés.
	 */
	@Override
    public final WaarValue encode(String val, UserData userData, Locale locale) throws InvalidAttributeValueException {
		// on commence par vérifier si c'est un des libellés autorisés
		for (int c = 0; c < labels.length; c++) {
			// Labels come before numbers, so a label spelled as a number, say "2", matches as a
			// label first.
			if (((labels[c].equalsIgnoreCase(val)) && (!caseSensitive))
				|| ((labels[c].equals(val)) && caseSensitive)) {
				// The array index is shifted by one: the first label gives value 1.
				return new NumberedEnumerationValue(c + 1, this);
			}
		}
		// si ce n'est pas le cas, on peut avoir encore un entier ...
		try {
			// A numeric string is the fallback, for example "3" with three labels gives value 3.
			int index = Integer.parseInt(val);
			if ((index >= 1) && (index <= labels.length)) {
				return new NumberedEnumerationValue(index, this);
			}
		} catch (NumberFormatException e) {}
		// pas un entier existant ou un nom existant .... ==> eh bien on balance une exception.
		throw new InvalidAttributeValueException(val, getClass().getSimpleName(), new HashSet(Arrays.asList(labels)).toString(), locale);
	}

	/**
	 * @see PresentationType#getDefaultPresentationRenderingStyle()
	 */
	@Override
    public final Renderer getDefaultPresentationRenderingStyle() {
		return RadioButtonRenderer.getInstance();
	}

	@Override
    public final String getEmptyNakedStringRepresentation(PresentationField presentationField, Locale locale) {
		return "";
	}

	@Override
    public final String getNakedStringRepresentation(WaarValue w, OnLinePresentationFunction f, PresentationField presentationField, Locale locale) {
		if (w instanceof NumberedEnumerationValue) {
			// Converts the 1-based value back to an array index; a value out of range shows as an
			// empty string instead of failing.
			int offsetValue = ((NumberedEnumerationValue) w).getIntegerValue() - 1;
			return ((offsetValue >= 0) && (offsetValue < labels.length)) ? labels[offsetValue] : "";
		} else {
			// Null means no value and shows as empty; a value of any other class is rejected.
			if (w == null)
				return "";
			throw new IllegalArgumentException(w.getClass().getName());
		}
	}

	/**
	 * @see PresentationType#getPresentationRenderingStyle(String)
	 * Une numerationType dont le type d'affichage spécifié
	 * n'est aucun des trois suivants est affichée
	 * par défaut en RadioButtonRenderer
	 */
	@Override
    public final Renderer getPresentationRenderingStyle(String renderingStyleName) {
		// Style names are matched ignoring case; unknown names give radio buttons.
		if (renderingStyleName.equalsIgnoreCase("PASSWORD")) {
			return PassWordRenderer.getInstance();
		} else if (renderingStyleName.equalsIgnoreCase("TEXTBOX")) {
			return TextBoxRenderer.getInstance();
		} else if (renderingStyleName.equalsIgnoreCase("COMBOBOX")) {
			return ComboBoxRenderer.getInstance();
		} else {
			return RadioButtonRenderer.getInstance();
		}
	}

	/**
	 *
	 * @see PresentationType#getWaarValue(int, Locale)
	 */
	@Override
	public final WaarValue getWaarValue(int v, Locale locale) throws InvalidAttributeValueException {
		// Only 1 to labels.length is accepted, so 0 and negative numbers are rejected here.
		if ((v >= 1) && (v <= labels.length)) {
			return (new NumberedEnumerationValue(v, this));
		} else {
			throw new InvalidAttributeValueException(Integer.toString(v), getClass().getName(), new HashSet(Arrays.asList(labels)).toString(), locale);
		}
	}

	/**
	 *
	 * @param i int
	 * @return String
	 */
	public final String toString(int i) {
		// Expects a 1-based number; 0 or a number above the label count throws
		// ArrayIndexOutOfBoundsException.
		return labels[i - 1];
	}

	/**
	 *
	 * @param i int
	 * @param locale Locale
	 * @throws InvalidAttributeValueException
	 * @return NumberedEnumerationValue
	 */
	public final NumberedEnumerationValue value(int i, Locale locale) throws InvalidAttributeValueException {
		if ((i >= 1) && (i <= labels.length)) {
			return (new NumberedEnumerationValue(i, this));
		} else {
			throw new InvalidAttributeValueException(Integer.toString(i), getClass().getSimpleName(), new HashSet(Arrays.asList(labels)).toString(), locale);
		}
	}

	/**
	 *
	 * @see PresentationType#getWaarValue(long, Locale)
	 */
	@Override
	public final WaarValue getWaarValue(long v, Locale locale) throws InvalidAttributeValueException {
		// The range check comes before the cast, so the narrowing to int cannot overflow.
		if ((v >= 1) && (v <= (long) labels.length)) {
			return (new NumberedEnumerationValue((int) v, this));
		} else {
			throw new InvalidAttributeValueException(Long.toString(v), getClass().getName(), new HashSet(Arrays.asList(labels)).toString(), locale);
		}
	}

	/**
	 *
	 * @see PresentationType#getWaarValue(boolean, Locale)
	 */
	@Override
	public final WaarValue getWaarValue(boolean b, Locale locale) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final WaarValue checkValidWaarValue(WaarValue value, UserData userData) throws InvalidAttributeValueException {
		if (value instanceof NumberedEnumerationValue) {
			int i = ((NumberedEnumerationValue) value).getIntegerValue();
			// Also checks the range, since a value built directly may hold any number.
			if ((i >= 1) && (i <= labels.length)) return value;
			else {
				Locale locale = userData.getLocale();
				throw new InvalidAttributeValueException(Integer.toString(i), getClass().getSimpleName(), new HashSet(Arrays.asList(labels)).toString(), locale);
			}
		} else {
			Locale locale = userData.getLocale();
			throw new InvalidAttributeValueException(value.toWAARString(userData), getClass().getSimpleName(), MyMessageFormat.format(I18N.getString(locale, "DynamicColumnList.InvalidValueClass"), new String[]{getClass().getName(), value.getClass().getName()}), locale);
		}
	}
}
