package be.RENROVEX.PresentationLayer;

/**
 * Valeur d'une zone de type Name.
 */
public class NameValue implements WaarValue {
	/**
	 * Le nom a memoriser.
	 */
	private String name;

	/**
	 * Construit un nouvel objet NameValue avec le nom en parametre.
	 *
	 * @param val Le nom de l'objet a memoriser en memoire vive.
	 */
	public NameValue(String val) {
		// The string is kept as passed, so null is possible and toString would then return null.
		name = val;
	}

	/**
	 * Retourne le nom declare a la creation de l'objet.
	 */
	public String getName() {
		return name;
	}

	/**
	 *
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return name;
	}
	/**
	 *
	 * @see WaarValue#toWAARString(UserData)
	 */
	public String toWAARString(UserData userData) {
		// Gives the same as toString, with no use of the user data.
		return name;
	}
}
