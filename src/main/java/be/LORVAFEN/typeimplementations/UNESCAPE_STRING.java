/*
 * Operator that takes one STRING argument and returns it as a STRING with its escapes removed by
 * BracketParser.unMeta; it is deterministic and has no serialized state.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Unescapes a STRING value.
 */
public final class UNESCAPE_STRING
		implements
		OperatorImplementation_V0105 {
	private final static String[] argumentTypeNames = new String[] { "STRING" }; //$NON-NLS-1$
	
	private final static TypeDeclaration returnTypeDeclaration = TypeDeclaration.STRING;
	
	public UNESCAPE_STRING() {
		super();
	}
	
	public ValueBuffer executeOperator(LinkedList arguments) {
		// Only the first argument is read; any further ones are ignored.
		String lString = DbmsStringImplementation.getJavaString((ValueBuffer) arguments.getFirst());
		
		try {
			return DbmsStringImplementation.getValueBuffer(BracketParser.unMeta(lString));
		} catch (InvalidEscapedCharacterException e) {
			// Escape errors become unchecked, with the raw input string as the message.
			throw new IllegalArgumentException(lString, e);
		} catch (MissingEscapedCharacterException e) {
			throw new IllegalArgumentException(lString, e);
		}
	}
	
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}
	
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}
	
	public String getReturnTypeName() {
		return "STRING"; //$NON-NLS-1$
	}
	
	public String getSignature() {
		// The signature is the simple class name, UNESCAPE_STRING.
		return getClass().getSimpleName();
	}
	
	public boolean isDeterministic() {
		return true;
	}
	
	/**
	 * Empty because the operator has no fields to persist.
	 */
	public void readExternal(ObjectInput pInput) {
	}
	
	public void writeExternal(ObjectOutput pOutput) {
	}
	
}
