package be.RENROVEX.PresentationLayer;

/**
 * Contient la valeur d'un champ enumeré, sous la forme de son numéro
 * (qui commence à 1) et de son type.
 */
public class NumberedEnumerationValue implements WaarValue {
	/**
	 * La valeur de cet enum. C'est en fait le numero, numéro qui commence à 1.
	 */
	private int integerValue;
	/**
	 * Le type de ce champ enum. Il contient les différentes valeurs possibles.
	 */
	private NumberedEnumerationType enumerationType;

	/**
	 * Construit la valeur à partir de son numéro (commençant à 1) et de son type.
	 * @param numeroValeur int
	 * @param enumerationType NumberedEnumerationType
	 */
	public NumberedEnumerationValue(int numeroValeur, NumberedEnumerationType enumerationType) {
		// Neither the number nor the type is checked here; range checks are left to the type.
		super();
		this.integerValue = numeroValeur;
		this.enumerationType = enumerationType;
	}

	public int getIntegerValue() {
		return integerValue;
	}
	public String getStringValue() {
		// Looks up the label in the type, so a number out of range throws rather than giving a
		// default.
		return enumerationType.toString(integerValue);
	}
	public String toWAARString(UserData userData) {
		return enumerationType.toString(integerValue);
	}
}
