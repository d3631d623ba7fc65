/*
 * Expression node for a named variable whose type is fixed when it is parsed. evaluate reads the
 * variable's value by name from the map passed in. Compiling yields a NamedValueReference, or a
 * ProjectionRelation over the requested attributes when the type is RELATION. Most planner and
 * index hooks do nothing, both text renderings throw, and key definitions come from the declared
 * heading.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
	  * Expression sub-type representing references to variables
     *
 */
final class VariableReference extends BaseExpression {
	/**
	 * The key that evaluate looks up in the variable-value map. It is set once, in the
	 * constructor.
	 */
	private String name;
	@Override
	protected void collectReferencedVars(Set referenceNames) {
	}

    VariableReference(String name, TypeDeclaration returnType, String expressionText) {
        super(expressionText, returnType);
        this.name = name;
    }	

	@Override
	public final ValueBuffer evaluate(Transaction tx, Map variableValues) {
	    // A null map raises error 317 and a missing name raises error 318. A name that is present
	    // but mapped to null returns null.
	    if (variableValues == null) {
	        throw new DbmsRuntimeException(317L, new String[] { name });
	    } else if (!variableValues.containsKey(name)) {
            throw new DbmsRuntimeException(318L, new String[] { name });
        }
        return (ValueBuffer) variableValues.get(name);
	}

    @Override
    void bindParameters(Map mappings) {
        return;
    }

    @Override
    void applyTo(ConditionMap order, Transaction tx) {
        return;
    }

    @Override
    void setRelVarAccess(HashMap relVarAccess, boolean isWriteAccess) {
        return;
    }

    @Override
    void collectNames(Set namesSoFar) {
        return;
    }

    @Override
    long count(Transaction tx) {
        return 4l;
    }

    @Override
    boolean canEvaluateWith(final Transaction tx) {
        // Always false, like isNonDeterministic: the result depends on the values supplied to
        // evaluate.
        return false;
    }

    /**
     * Always throws NotFoundException, so a variable never yields a frequency sample.
     */
    @Override
	FrequencySample lookupRelation(NameIdentifier relVarName, Transaction tx) throws NotFoundException {
		throw new NotFoundException();
	}
	
	@Override
	void resolveVariables(HashMap variableValues) {
		return;
	}
	
	@Override
	void collectRelVarNames(Set relVarNames) {
		// Adds the declared type's name and, for non-scalar types, the scalar names that
		// HeadingParser collects from the heading.
		TypeDeclaration returnType = getReturnTypeDeclaration();
		relVarNames.add(returnType.getTypeName());
		if (!returnType.isScalar()) {
	        NonScalarTypeDeclaration declType = (NonScalarTypeDeclaration)returnType;
	        HeadingParser.collectScalarNames(declType.getHeading(), relVarNames);
		}
	}
	
	@Override
	void prepareRelVars(HashMap relVarUsage) {
		return;
	}
	
	@Override
	boolean isNonDeterministic() {
		return false;
	}
	
	@Override
	boolean isLiteral() {
	    return false;	    
	}
	
	@Override
	String renderDbms() throws UnknownAttributeException {
		// A variable reference has no text form for these renderings and always raises
		// UnknownAttributeException.
		throw new UnknownAttributeException(getExpressionText());
	}
	
	@Override
	String renderDbmsAlt() throws UnknownAttributeException {
		throw new UnknownAttributeException(getExpressionText());
	}

	@Override
	Collection computeKeyDefs(Transaction tx) {
		TypeDeclaration returnTypeDeclaration = getReturnTypeDeclaration();
		// Scalar types and the type named TUPLE, in any letter case, have no keys.
		if (returnTypeDeclaration.isScalar() 
            || returnTypeDeclaration.getTypeName().equalsIgnoreCase("TUPLE")) {
		  return new LinkedList();
		}
		// Any other type is cast to NonScalarTypeDeclaration and gets a single key over all of its
		// heading's attributes, passed false. Example: a heading with attributes A and B gives one
		// key {A, B}.
		return new LinkedList(Arrays.asList(new KeyDef[] { new KeyDef(((NonScalarTypeDeclaration)returnTypeDeclaration).getHeading().getAttributeNameIdentifiers(), false) }));
	}
	
	@Override
	TupleMembershipCheck openCursor(Transaction tx) {
		// Wraps the compiled value in a RelationContainmentFilter, passing null as the second
		// argument.
		return new RelationContainmentFilter(compileValue(tx), null);
	}

	@Override
	String renderText(Transaction tx) {
		// Always renders as the empty string.
		return "";
	}
	
	@Override
	boolean canUseIndex(ExpressionContext xtx) {
		return false;
	}
	
	@Override
	void addToIndex(ExpressionContext xtx, Set extraColumns) {
		return;
	}
	
	@Override
	CompiledExpression compileAttributes(Set attrSpec, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, 
			final Transaction tx, CollectionFactory collectionFactory) {
		// if the return type of the variable is a relation value, we need to
		// generate a projection relation
		TypeDeclaration returnTypeDeclaration = getReturnTypeDeclaration();
		// The type-name match is case-insensitive. suppliedConditions and
		// useSuppliedConditionsOnly are not used in either branch.
		if (returnTypeDeclaration.getTypeName().equalsIgnoreCase("RELATION")) {
			return new ProjectionRelation(getName(), 
										  attrSpec, collectionFactory);
		}
		// otherwise, refer to the variable's value by name
		else {
			return new NamedValueReference(name);
		}
	}
	
	@Override
	CompiledExpression compileScalar(Transaction tx) {
		return new NamedValueReference(name);
	}

    @Override
    TypeDeclaration createReturnType() {
        // The return type is always supplied through the constructor, so it is never derived and
        // this throws.
        throw new UnsupportedOperationException();
    }

    public String getName() {
        return name;
    }
}
