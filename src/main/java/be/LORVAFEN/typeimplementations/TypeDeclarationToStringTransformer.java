/*
 * Maps a TypeDeclaration to its type name through one shared, stateless instance, so declarations
 * can be turned into name strings.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.Transformer;

public final class TypeDeclarationToStringTransformer
		extends Transformer {
	
	private final static TypeDeclarationToStringTransformer instance = new TypeDeclarationToStringTransformer();
	
	public static TypeDeclarationToStringTransformer getInstance() {
		return instance;
	}
	
	private TypeDeclarationToStringTransformer() {
		super();
	}
	
	public String transform(TypeDeclaration pTypeDeclaration) {
		return pTypeDeclaration.getTypeName();
	}
	
	@Override
	public Object transform(Object pObject) {
		// The cast means any non-TypeDeclaration argument fails with ClassCastException.
		return transform((TypeDeclaration) pObject);
	}
	
}
