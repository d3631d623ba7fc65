/*
 * Single shared ExpressionFactory that parses a variable declaration into a VariableReference and
 * records it in the caller's map of local declarations under its name. Both overloads refuse a
 * null map with error 356. The first text argument is parsed as the declaration, and the second is
 * kept as the reference's expression text. The typed overload also checks the declared type
 * against the expected one, so a mismatch raises error 564 before anything is recorded. An
 * existing entry with the same name is replaced.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;

import java.util.HashMap;

/**
 * Factory for variable reference expressions
 *
 */
final class VariableParserFactory extends ExpressionFactory {

    /**
     * Created eagerly; the private constructor means this is the only instance.
     */
    private static final VariableParserFactory instance = new VariableParserFactory();

    static VariableParserFactory getInstance() {
        return instance;
    }

    private VariableParserFactory() {
    }

    @Override
    BaseExpression createExpression(String expressionText, String expressionText_local,
            NameIdentifier targetRelvarName, ContextChain contextChain, HashMap localVarDeclarations,
            boolean isStandAlone, Transaction tx, boolean isQuery) {
    	if (localVarDeclarations == null) {
    			throw new DbmsRuntimeException(356L, new Object[] { expressionText, expressionText_local });
    	}
    	VariableReference var = VariableParser.parseVariable(expressionText, expressionText_local, tx, isStandAlone);
    	// HashMap.put replaces any earlier declaration with the same name.
    	localVarDeclarations.put(var.getName(), var);
    	return var;
	}

    @Override
    BaseExpression createExpression(String expressionText, String expressionText_local,
            TypeDeclaration expectedType, NameIdentifier targetRelvarName, ContextChain contextChain,
            HashMap localVarDeclarations, boolean isStandAlone, Transaction tx, boolean isQuery) {
    	if (localVarDeclarations == null) {
			throw new DbmsRuntimeException(356L, new Object[] { expressionText, expressionText_local });
    	}
    	// The cast holds because parseVariableOfType either returns the VariableReference built by
    	// parseVariable or throws.
    	VariableReference var = (VariableReference) VariableParser.parseVariableOfType(expressionText, expressionText_local, tx, isStandAlone, expectedType);
    	localVarDeclarations.put(var.getName(), var);
    	return var;
    }

}
