package be.LORVAFEN.server;

import java.util.HashMap;

final class ConstraintViolation {
	private HashMap details;
	private String label, description, name;

	/**
	 * Argument order differs from field names: cl is the label, cn the name, lb the message text.
	 * The map is kept, not copied.
	 */
	ConstraintViolation(String cl, String cn, String lb, HashMap map) {
		super();
		label = cl;
		name = cn;
		description = lb;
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

	final String getConstraintMessageText() {
		return description;
	}
}
