/*
 * Implements an operator that checks a user-defined type by name and reports what goes wrong. It
 * looks up the type's definition tuple and tries to construct a UserDefinedType from it. It
 * returns a one-attribute relation: empty when construction succeeds, or a single __ERROR tuple
 * holding the exception's class name and message when any step throws.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Gives the errors of a datatype.
 *
 */
final class __UDTERRORS_NAME implements HybridOperatorImplementation {

    private final static String errorTypeName="__ERROR";
    static final String[] argumentTypeNames;
    static KeyIndex resultType;
    
    static {
    	argumentTypeNames = new String[] { "NAME" };
    	// The result heading has one STRING component named __ERROR; collectErrors adds at most
    	// one tuple under it.
    	resultType = new KeyIndex(new HashSet(Arrays
                .asList(new Attribute[] { 
                        new Component(ServerEngine.attributeNameAttribute.getValue(errorTypeName),
                                ServerEngine.getScalarType("STRING", null),
                                1048576) })));
    	
    }

    
    private Relation collectErrors(LinkedList arguments, SessionState ss) {
    	Relation result = new Relation(resultType);
    	IntersectableMap typeSpecification = new IntersectableHashMap();
    	// The type name, together with __POSTUPDATE bound to the empty relation, forms the
    	// parameter map for evaluating typeDefinitions.
    	Value typeName = new Value(ServerEngine.getNamedType("NAME"),(ValueBuffer) arguments.getFirst());
		typeSpecification.put("__TYPENAME",typeName);
		typeSpecification.put("__POSTUPDATE",new Value(ServerEngine.getType("RELATION", null),new RelationBuffer(ServerEngine.emptyRelation)));
    	try {
    		Relation typeTuples = (Relation) ServerEngine.typeDefinitions.evaluate(ss, typeSpecification, null);
    		// Takes the first matching definition tuple; an unknown type name leaves no tuple, and
    		// the exception next() throws is reported like any other.
    		Restriction defaultBehavior = (Restriction) typeTuples.iterator().next();		
    		// Constructing the type is the check itself. The new object is not kept, and finishing
    		// without an exception leaves the result empty.
    		new UserDefinedType(typeName.asString(), defaultBehavior, ss, true);
        } catch (Exception e) {
        	        	
        	IntersectableMap errorTuple = new IntersectableHashMap();
        	//Prefix the message with the class name of the exception
        	try {
        		// The text is the exception class name, a colon, then getMessage(). For example, a
        		// NoSuchElementException with a null message gives
        		// "java.util.NoSuchElementException:null".
        		Value errVal = new Value(ServerEngine.getNamedType("STRING"),DbmsStringImplementation.getValueBuffer(new StringBuilder(e.getClass().getName()).append(':').append(e.getMessage()).toString()));
				errorTuple.put(errorTypeName,errVal);
        	} catch (InvalidValueException iver) {
				// If the text cannot become a STRING value, the failure is thrown as an
				// ExecutionException instead of being reported as a tuple.
				throw new ExecutionException(iver);
			}
            Restriction resultTuple = new Restriction(errorTuple, resultType);
            result.addTupleWithoutHeadingCheck(resultTuple);
        }
    	return result;
    }
    
    @Override
    public ValueBuffer executeOperator(LinkedList arguments) {
    	// Without a session, collectErrors evaluates the definitions and builds the type with a
    	// null SessionState.
    	return new RelationBuffer(collectErrors(arguments,null));
    }
    
    @Override
    public ValueBuffer executeOperatorWithContext(LinkedList arguments, SessionState ss) {
        return new RelationBuffer(collectErrors(arguments,ss));
    }
    
    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    @Override
    public KeyIndex getResultType() {
        return resultType;
    }

    @Override
    public LinkedList getArguments() {
        return EXPRESSIONINFO_STRING.emptyConstraints;
    }

    @Override
    public String getPredicate() {
        return MyMessageFormat.format(Messages.getString("EXPRESSIONINFO_STRING.Predicate"),new String[]{"SP_EXPRESSION","TYPENAME","REFERENCEDPARAMETERS","REFERENCEDRELVARS"});
    }

    @Override
    public String getReturnTypeName() {
        return "RELATION";
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }
    
}
