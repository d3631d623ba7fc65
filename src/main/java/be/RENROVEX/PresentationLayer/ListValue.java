package be.RENROVEX.PresentationLayer;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Une instance de cette classe contient, pour une liste dynamique, une liste de lignes.
 */
public class ListValue implements WaarValue {
	/**
	 * Le nom de cette liste.
	 */
	private String listName;
	/**
	 * La liste des "lignes" de la liste. Chaque "ligne" est un dictionnaire associant un nom de colonne à sa
	 * valeur.
	 */
	private LinkedList<HashMap<String, WaarValue>> rowList = new LinkedList<HashMap<String, WaarValue>>();

	/**
	 * Construit une nouvelle liste.
	 *
	 * @param listName Le nom de la liste.
	 */
	public ListValue(String listName) {
		this.listName = listName;
	}

	/**
	 * Ajoute une "ligne" à la fin de la liste.
	 * <p>La HashMap passée en paramètre utilise comme clé le nom de la colonne, et y associe la WaarValue
	 * de cette colonne.
	 *
	 * @param m La ligne à ajouter.
	 */
	public void append(HashMap<String, WaarValue> m) {
		// Rows keep insertion order, and the map is stored as passed, so later changes by the
		// caller show in the list.
		rowList.addLast(m);
	}

	/**
	 * Retourne le nom de la liste.
	 */
	public String getListName() {
		return listName;
	}

	/**
	 * Retourne la liste chainée qui contient les lignes de la liste.
	 */
	public LinkedList<HashMap<String, WaarValue>> getRowList() {
		// The live row list is returned, so callers that change it change this value, and the row
		// count shown by List.
		return rowList;
	}

	/**
	 *
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return rowList.toString();
	}
	public String toWAARString(UserData userData) {
		// Both text forms are the row list's default text form, with no use of the user data.
		return rowList.toString();
	}
}
