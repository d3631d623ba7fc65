package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Names of the metadata attributes of an expression info result; each constant _X names attribute X.
 */
public interface NAMES$VARIOUSNAMES {
	/**
	 * Here a leading underscore takes the place of the _I suffix, so the string is the identifier
	 * without its first character. For example _DBCCHECKS gives DBCCHECKS.
	 */
	NameIdentifier _DBCCHECKS = NameIdentifier.get("DBCCHECKS");
	NameIdentifier _INFERREDKEYS = NameIdentifier.get("INFERREDKEYS");
	NameIdentifier _INSERTSDELETESINVOCATIONS = NameIdentifier.get("INSERTSDELETESINVOCATIONS");
	NameIdentifier _INVOLVEDTYPES = NameIdentifier.get("INVOLVEDTYPES");
	NameIdentifier _NONSCALARHEADING = NameIdentifier.get("NONSCALARHEADING");
	NameIdentifier _REFERENCEDPARAMETERS = NameIdentifier.get("REFERENCEDPARAMETERS");
	NameIdentifier _REFERENCEDRELVARS = NameIdentifier.get("REFERENCEDRELVARS");
}
