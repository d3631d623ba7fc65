package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Carries the name of the type whose implementation is asked for.
 */
public class TypeImplementationParams extends MessageParams {
	/**
	 * Set once by the constructor. No setter exists.
	 */
	private NameIdentifier typeName;

	public TypeImplementationParams(NameIdentifier typeName) {
		this.typeName = typeName;
	}

	public final NameIdentifier getTypeName() {
		return typeName;
	}
}
