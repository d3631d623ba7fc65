/*
 * Gives catalog relvar names as constants in the same way as the attribute names, but NAMES has no
 * field for this group, so callers reach it through NAMES$RELVARNAMES or by implementing it.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Names of catalog relvars, as NameIdentifiers; each constant X_I names relvar X.
 */
public interface NAMES$RELVARNAMES {
	/**
	 * Sorted by field name in character order, so ATTRIBUTELENGTHCONSTRAINT_I precedes ATTRIBUTE_I
	 * and POSSREPCOMPONENT_I precedes POSSREP_I.
	 */
	NameIdentifier ATTRIBUTELENGTHCONSTRAINT_I = NameIdentifier.get("ATTRIBUTELENGTHCONSTRAINT");
	NameIdentifier ATTRIBUTE_I = NameIdentifier.get("ATTRIBUTE");
	NameIdentifier DATAACTIONREFERENCES_I = NameIdentifier.get("DATAACTIONREFERENCES");
	NameIdentifier GENERATEDOPERATOR_I = NameIdentifier.get("GENERATEDOPERATOR");
	NameIdentifier INTERVALTYPE_I = NameIdentifier.get("INTERVALTYPE");
	NameIdentifier JAVABACKEDTYPE_I = NameIdentifier.get("JAVABACKEDTYPE");
	NameIdentifier NONSCALARATTRIBUTEATTRIBUTES_I = NameIdentifier.get("NONSCALARATTRIBUTEATTRIBUTES");
	NameIdentifier POSSREPCOMPONENT_I = NameIdentifier.get("POSSREPCOMPONENT");
	NameIdentifier POSSREP_I = NameIdentifier.get("POSSREP");
	NameIdentifier RELVARATTRIBUTE_I = NameIdentifier.get("RELVARATTRIBUTE");
	NameIdentifier SYSTEMDEFINEDTYPE_I = NameIdentifier.get("SYSTEMDEFINEDTYPE");
	NameIdentifier TRIGGEREDDATAACTION_I = NameIdentifier.get("TRIGGEREDDATAACTION");
}
