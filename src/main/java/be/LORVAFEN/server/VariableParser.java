/*
 * Turns an escaped name-plus-right-hand-side declaration into a VariableReference. If the
 * right-hand side is itself a name with a value, the name is the type and the value is a heading.
 * Otherwise the right-hand side is a bare name: a scalar type name gives a scalar variable, and a
 * name that fails with NotFoundException is resolved as a relation or relvar, whose heading gives
 * a RELATION type. Malformed text maps to error 316, a malformed heading map to 426, and a failed
 * relation lookup to 496. parseVariableOfType adds a check against an expected type.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Map;

/** Parses and interprets expression for variables*/
abstract class VariableParser {
	
	// parses a variable of the form (name+rhs)
	static VariableReference parseVariable(String variableExpression, String expressionText, Transaction tx, boolean isQuery) {
		try {
			// The value is mandatory. Malformed outer text falls through to the catches at the end
			// as error 316.
			MyReadOnlyEntry nameAndValue = BracketParser.getNameAndMandatoryValueFromEscaped(variableExpression, 0).getNameValuePair();
			
			// The name is interned, so equal names share one String instance.
			String variableName = ((String)nameAndValue.getKey()).intern();
            
            MyReadOnlyEntry rhsValue;
            try {
                // Throws NoValueCorrespondingToNameException when the right-hand side has no
                // bracketed value. The catch below then continues with the bare-name path.
                rhsValue = BracketParser.getNameAndMandatoryValueFromEscaped((String) nameAndValue.getValue(), 0).getNameValuePair();
                
                String typeOfDeclaredVariable = (String)rhsValue.getKey();                            
                
                Map headingExpression;            
                try {
                    // Each of the five parse failures becomes error 426 carrying the heading text,
                    // not the whole expression.
                    headingExpression = BracketParser.createMapFromEscapedString((String)rhsValue.getValue(), false);
                } catch (InvalidEscapedCharacterException ex) {
                    throw new DbmsRuntimeException(426L, 
                        new String[] { (String) rhsValue.getValue() });
                } catch (MissingEscapedCharacterException ex) {
                    throw new DbmsRuntimeException(426L, 
                        new String[] { (String) rhsValue.getValue() });
                } catch (DuplicateNameException ex) {
                    throw new DbmsRuntimeException(426L, 
                           new String[] { (String) rhsValue.getValue() });
                } catch (NoValueCorrespondingToNameException ex) {
                    throw new DbmsRuntimeException(426L, 
                           new String[] { (String) rhsValue.getValue() });
                } catch (NoClosingBracketException ex) {
                    throw new DbmsRuntimeException(426L, 
                           new String[] { (String) rhsValue.getValue() });
                }
                
                String headingText;
                
                // A map with exactly one entry, keyed HEADING, gives its value as the heading. Any
                // other map, such as one with two entries, leaves the whole value text as the
                // heading.
                if (headingExpression.size() == 1 && headingExpression.containsKey("HEADING")) {
                    headingText = (String)headingExpression.get("HEADING");
                } else {
                    headingText = (String)rhsValue.getValue();
                }
                
                Heading heading = HeadingParser.parseHeading(headingText, tx, isQuery);
                
                TypeDeclaration variableDeclType = TypeDeclaration.getTypeDeclaration(heading, NameIdentifier.get(typeOfDeclaredVariable));
                
                return new VariableReference(
                                            variableName, 
                                            variableDeclType, 
                                            expressionText
                                           );
                
            } catch (NoValueCorrespondingToNameException ex) {
                // no value corresponding to name supplied, so the rhs is a type name
                // variable of a regular type
            } catch (NoClosingBracketException ex) {
                // A malformed right-hand side reports error 316 with the full expression text.
                throw new DbmsRuntimeException(316L, 
                       new String[] { expressionText}, ex);
            } catch (InvalidEscapedCharacterException ex) {
                throw new DbmsRuntimeException(316L, 
                       new String[] { expressionText}, ex);
            } catch (MissingEscapedCharacterException ex) {
                throw new DbmsRuntimeException(316L, 
                       new String[] { expressionText}, ex);
            }


            String varRhs = (String)nameAndValue.getValue();
			
			NameIdentifier typeName = NameIdentifier.get(varRhs);
	            
			try {
			    // The lookup results are discarded. A NotFoundException from the scalar check or
			    // from either lookup sends control to the relation path below.
			    if (TypeDeclaration.isScalarType(typeName.getString())) {
			        
			        if (isQuery) {
			            tx.findType(typeName);			            
			        } else  { 
			            TypeImplementationsManager.getInstance().getTypeImplementation(typeName);
			        }
			        
			        // Scalar declarations carry no heading, so null is passed for it.
			        return new VariableReference(
			                    variableName, 
			                    TypeDeclaration.getTypeDeclaration(null, typeName),
			                    expressionText
			                   );
			    } else {
			        // A DbmsRuntimeException is not a NotFoundException, so error 495 escapes the
			        // catch below rather than triggering the relation lookup.
			        throw new DbmsRuntimeException(495L, new String[] { variableName });
			    }
			} catch (NotFoundException nfEx) {
				// a relation reference, so we first lookup the relation or relvar
				// by
				// name
                Relvar relVar = null;
                try {
                    // Queries resolve the name through the transaction, and other statements
                    // resolve it through ServerEngine. Either way the result's heading becomes a
                    // RELATION type declaration.
                    if (isQuery) {
                        relVar = tx.getRelation(typeName);
                    } else {
                        relVar = ServerEngine.getRelvar(typeName, tx);
                    }
                    Heading heading = relVar.getHeading();
                    TypeDeclaration variableDeclType = TypeDeclaration.getTypeDeclaration(heading, TYPENAMES.RELATION_I);

                    return new VariableReference(variableName, variableDeclType,
                            expressionText);
                } catch (ServerMessageException ex) {
					throw new DbmsRuntimeException(496L,
							new String[] { typeName.getString(), expressionText }, (Throwable) ex);
				}
			}
		} catch (NoValueCorrespondingToNameException e1) {
			// These catches cover only the first, outer parse. The inner parse of the right-hand
			// side has its own catches above.
			throw new DbmsRuntimeException(316L, new String[] { expressionText }, (Throwable) e1);
		} catch (NoClosingBracketException e) {
			throw new DbmsRuntimeException(316L, new String[] { expressionText }, (Throwable) e);
		} catch (InvalidEscapedCharacterException e) {
			throw new DbmsRuntimeException(316L, new String[] { expressionText }, (Throwable) e);
		} catch (MissingEscapedCharacterException e) {
			throw new DbmsRuntimeException(316L, new String[] { expressionText }, (Throwable) e);
		}
	}

	// parses a variable of the form (name+rhs) and checks its type against the expected one
	static BaseExpression parseVariableOfType(String variableExpression, String expressionText, Transaction tx, boolean isQuery, TypeDeclaration typeDeclaration) {

		VariableReference var = parseVariable(variableExpression, expressionText, tx, isQuery);

		// A mismatch raises error 564 with the actual type, the expression text and the expected
		// type.
		if (var.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(typeDeclaration)) {
			return var;
		}
		throw new DbmsRuntimeException(564L, new String[] { var.getReturnTypeDeclaration().toString(),
				var.getExpressionText(), typeDeclaration.toString() });

	}

	/**
	 * The private constructor, together with abstract, prevents any instance, so only the static
	 * methods are used.
	 */
	private VariableParser() {
	}

}
