/*
 * Holds one constraint violation: label, name, message text and a detail map, all set only in the
 * constructor and read through getters.
 */
package be.LORVAFEN.server;

import java.util.HashMap;

final class ConstraintViolation {
	private HashMap details;
	private String label, description, name;

	/**
	 * The map is kept, not copied.
	 */
	ConstraintViolation(String constraintLabel, String constraintName, String constraintMessageText, HashMap map) {
		super();
		label = constraintLabel;
		name = constraintName;
		description = constraintMessageText;
		details = map;
	}

	final HashMap getDetails() {
		return details;
	}

	final String getConstraintName() {
		return name;
	}

	final String getConstraintLabel() {
		return label;
	}

	/**
	 * The message text is stored in the field called description.
	 */
	final String getConstraintMessageText() {
		return description;
	}
}
