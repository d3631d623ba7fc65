/*
 * Singleton factory that builds TupleExpression instances from bracketed name/value text in three
 * ways: untyped, where the heading is inferred from the parsed values; typed against an exact
 * expected heading; and declared, where the inferred heading must be a subtype of the expected
 * one. Each route splits values into evaluated literals and dynamic expressions, derives a new
 * Heading from the actual return types, and passes everything to the TupleExpression constructor.
 * Every parsing failure becomes error 300 with the parsed text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NmBracketParser;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class TupleExpressionFactory extends ExpressionFactory2 {
	
	/**
	 * Sole instance, created eagerly when the class loads; the private constructor prevents any
	 * other.
	 */
	private static TupleExpressionFactory INSTANCE = new TupleExpressionFactory();
	
	static TupleExpressionFactory getInstance() {
		return INSTANCE;
	}
	
	private TupleExpressionFactory() {
		// purposely left blank
	}
	
	/**
	 * Untyped route: no expected heading exists, so each value is parsed on its own and the
	 * tuple's heading is whatever types the values turn out to have.
	 */
	TupleExpression parseTupleLiteral(
		NameIdentifier nameId,
		String content,
		String untrimmedContent,
		String expressionText,
		NameIdentifier relvarName,
		ContextChain contextChain,
		HashMap variables,
		boolean allowNameEvaluation,
		Transaction transaction,
		boolean useLetOnly) {
		HashMap staticValues = new HashMap();
		HashMap dynamicExpressions = new HashMap();
		Map attrTypesByName = new HashMap();
		try {
			// Only this route trims the content before parsing; names are read as plain strings
			// and converted to NameIdentifiers below.
			Map valuesMap = BracketParser.createHashMapWithMandatoryValuesFromEscaped(content.trim());
			Iterator iter = valuesMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry mapEntry = (Map.Entry)iter.next();
				NameIdentifier key = NameIdentifier.get((String)mapEntry.getKey());
				String aValueStr = (String)mapEntry.getValue();
				BaseExpression expr = BaseExpression.fromText(
					aValueStr,
					relvarName,
					contextChain,
					variables,
					allowNameEvaluation,
					transaction,
					useLetOnly);
				if (expr.isLiteral()) {
					// Literal values are evaluated immediately with no variable map and stored as
					// buffers.
					ValueBuffer value = expr.evaluate(transaction, null);
					staticValues.put(key, value);
				} else {
					dynamicExpressions.put(key, expr);
				}
				// Every attribute, literal or dynamic, records its inferred return type, so this
				// map covers all names and becomes the heading below.
				attrTypesByName.put(key, expr.getReturnTypeDeclaration());
			}
		} catch (DuplicateNameException ex) {
			// Duplicate names are grouped with the parsing failures as error 300 here, unlike
			// TupleExpression.parse, which reports them as error 186.
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		} catch (NoClosingBracketException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		} catch (InvalidEscapedCharacterException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		} catch (MissingEscapedCharacterException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		} catch (NoValueCorrespondingToNameException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		}
		Heading th= new Heading(attrTypesByName, false);
		// The expression's text is expressionText, not the content that was parsed.
		return new TupleExpression(expressionText, dynamicExpressions, staticValues, th, transaction);
	}

	@Override
	BaseExpression createFromName(
		NameIdentifier nameId,
		String stripped,
		String untrimmedContent,
		String expressionText,
		NameIdentifier targetRelvarName,
		ContextChain contextChain,
		HashMap variables,
		boolean allowNameEvaluation,
		Transaction transaction,
		boolean useLetOnly) {
		// A tuple selected by name always goes through the untyped literal route.
		return parseTupleLiteral(nameId,
			stripped,
			untrimmedContent,
			expressionText,
			targetRelvarName,
			contextChain,
			variables,
			allowNameEvaluation,
			transaction,
			useLetOnly);
	}

	/**
	 * Typed route: the expected type must be a NonScalarTypeDeclaration (otherwise the cast throws
	 * ClassCastException), and the supplied names must equal its heading's names exactly.
	 */
	@Override
	BaseExpression createFromTypedName(
		NameIdentifier nameId,
		String typedContent,
		String untrimmedContent,
		String expressionText,
		TypeDeclaration expectedTypeDecl,
		NameIdentifier targetRelvarName,
		ContextChain contextChain,
		HashMap variables,
		boolean allowNameEvaluation,
		Transaction transaction,
		boolean useLetOnly) {
		HashMap staticValues = new HashMap();
		HashMap dynamicExpressions = new HashMap();
		Map attrTypesByName = new HashMap();
		try {
			// This parser yields NameIdentifier keys directly, which is why the loop casts keys
			// instead of converting strings.
			Map valuesMap = NmBracketParser.createIdentifiersHashMapWithMandatoryValuesFromEscaped(typedContent);
			Heading th = ((NonScalarTypeDeclaration)expectedTypeDecl).getHeading();
			MyReadOnlySet attrNameIds = th.getAttributeNameIdentifiers();
			Set valueNameIds = valuesMap.keySet();
			// Missing or extra names both fail here with error 567 before any value is parsed.
			if (!valueNameIds.equals(attrNameIds))
				throw new DbmsRuntimeException(567L, 
					new String[]{valueNameIds.toString(), typedContent, attrNameIds.toString()});			
			Iterator iter = valuesMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry mapEntry = (Map.Entry)iter.next();
				NameIdentifier key = (NameIdentifier)mapEntry.getKey();
				String aValueStr = (String)mapEntry.getValue();
				TypeDeclaration attrTypeDecl = th.getTypeDeclarationWithoutException(key);
				// Each value is parsed against its own attribute's declared type from the expected
				// heading.
				BaseExpression expr = BaseExpression.fromTextTyped(
					aValueStr,
					attrTypeDecl,
					null,
					contextChain,
					variables,
					allowNameEvaluation,
					transaction,
					useLetOnly);
				if (expr.isLiteral()) {
					ValueBuffer value = expr.evaluate(transaction, null);
					staticValues.put(key, value);
				} else {
					dynamicExpressions.put(key, expr);
				}
				attrTypesByName.put(key, expr.getReturnTypeDeclaration());
			}
		} catch (DuplicateNameException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{typedContent}, ex);
		} catch (NoClosingBracketException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{typedContent}, ex);
		} catch (InvalidEscapedCharacterException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{typedContent}, ex);
		} catch (MissingEscapedCharacterException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{typedContent}, ex);
		} catch (NoValueCorrespondingToNameException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{typedContent}, ex);
		}
		// The resulting heading is rebuilt from the parsed values' actual return types rather than
		// reused from the expected declaration.
		Heading th= new Heading(attrTypesByName, false);
		return new TupleExpression(expressionText, dynamicExpressions, staticValues, th, transaction);
	}
		
	/**
	 * Declared route: unlike createFromTypedName, there is no up-front name equality check;
	 * conformance is tested only after all values are parsed, through the subtype test at the end.
	 */
	TupleExpression parseDeclaredTuple(
		TypeDeclaration aExpectedTypeDecl,
		String args,
		String untrimmedContent,
		String expressionText,
		NameIdentifier targetRelvarName,
		ContextChain contextChain,
		HashMap variables,
		boolean allowNameEvaluation,
		Transaction transaction,
		boolean useLetOnly) {
			HashMap staticValues = new HashMap();
			HashMap dynamicExpressions = new HashMap();
			Map attrTypesByName = new HashMap();
			try {
				// The args text is parsed untrimmed, with plain-string names converted to
				// NameIdentifiers below.
				Map valuesMap = BracketParser.createHashMapWithMandatoryValuesFromEscaped(args);
				Iterator iter = valuesMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry mapEntry = (Map.Entry)iter.next();
					NameIdentifier key = NameIdentifier.get((String)mapEntry.getKey());
					String aValueStr = (String)mapEntry.getValue();
					// Each value's expected type is looked up in the expected heading by the
					// supplied name.
					TypeDeclaration attrTypeDecl = ((NonScalarTypeDeclaration)aExpectedTypeDecl).getHeading().getTypeDeclarationWithoutException(key);
					BaseExpression expr = BaseExpression.fromTextTyped(
						aValueStr,
						attrTypeDecl,
						null,
						contextChain,
						variables,
						allowNameEvaluation,
						transaction,
						useLetOnly);
					if (expr.isLiteral()) {
						ValueBuffer value = expr.evaluate(transaction, null);
						staticValues.put(key, value);
					} else {
						dynamicExpressions.put(key, expr);
					}
					attrTypesByName.put(key, expr.getReturnTypeDeclaration());
				}
			} catch (DuplicateNameException ex) {
				throw new DbmsRuntimeException(300L, 
					new String[]{args}, ex);
			} catch (NoClosingBracketException ex) {
				throw new DbmsRuntimeException(300L, 
					new String[]{args}, ex);
			} catch (InvalidEscapedCharacterException ex) {
				throw new DbmsRuntimeException(300L, 
					new String[]{args}, ex);
			} catch (MissingEscapedCharacterException ex) {
				throw new DbmsRuntimeException(300L, 
					new String[]{args}, ex);
			} catch (NoValueCorrespondingToNameException ex) {
				throw new DbmsRuntimeException(300L, 
					new String[]{args}, ex);
			}
			Heading th= new Heading(attrTypesByName, false);
			// The heading built from the parsed values must be a non-scalar subtype of the
			// expected heading; otherwise error 567 reports both headings and the argument text.
			if (!th.isNonScalarSubTypeOf(((NonScalarTypeDeclaration)aExpectedTypeDecl).getHeading()))
				throw new DbmsRuntimeException(567L, 
					new String[]{th.toString(), args, ((NonScalarTypeDeclaration)aExpectedTypeDecl).getHeading().toString()});
			return new TupleExpression(expressionText, dynamicExpressions, staticValues, th, transaction);
		}


	/**
	 * Delegates to parseDeclaredTuple, with expressionText becoming the expression's text.
	 */
	@Override
	BaseExpression createFromTypeDeclaration(
		TypeDeclaration aExpectedTypeDecl,
		String args,
		String untrimmedContent,
		String expressionText,
		NameIdentifier targetRelvarName,
		ContextChain contextChain,
		HashMap variables,
		boolean allowNameEvaluation,
		Transaction transaction,
		boolean useLetOnly) {
		return parseDeclaredTuple(aExpectedTypeDecl,
			args,
			untrimmedContent,
			expressionText,
			targetRelvarName, 
			contextChain, 
			variables, 
			allowNameEvaluation,
			transaction,
			useLetOnly);
	}

}
