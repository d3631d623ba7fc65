/*
 * Reports whether a user-defined type can be built from its stored definition. The result is empty
 * when the build succeeds. Otherwise it holds one tuple whose __ERROR string is the exception's
 * class name, a colon and its message. buildErrorRelation evaluates
 * ServerEngine.typeDefinitionExpression with the type name and TABLE_DEE as parameters and hands
 * the first resulting tuple to buildType. buildType assembles the physical possrep and the
 * non-physical possreps into a UserDefinedTypeImplementation. executeOperator passes a null
 * transaction, and executeWithContext passes the caller's.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.NAMES$VARIOUSNAMES;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.UserDefinedTypeImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlySet;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class __UDTERRORS_NAME implements HybridOperatorImplementation {

    /**
     * Name of the single STRING attribute in the result heading.
     */
    private static final NameIdentifier ERROR_NAME=
    	NameIdentifier.get("__ERROR");
   	
    private static final __UDTERRORS_NAME instance = 
    	new __UDTERRORS_NAME();
    
    /**
     * Attribute names read from the definition tuple: the non-physical possreps relation and the
     * physical possrep's components relation.
     */
    private static final NameIdentifier NONPHYSICAL_POSSREPS_NAME=
    	NameIdentifier.get("NONPHYSICALPOSSREPS");
    
    private static final NameIdentifier PHYSICAL_COMPONENTS_NAME=
        NameIdentifier.get("PHYSICALPOSSREPCOMPONENTS");
    	
    static final String[] ARGUMENT_TYPE_NAMES=
    	new String[] {"NAME"};
        
    /**
     * Result type: a relation whose heading has only the STRING attribute __ERROR.
     */
    static final TypeDeclaration RETURN_TYPE=
    	TypeDeclaration.getTypeDeclaration(
        		new Heading(MyHashMap.createMap(
        				new MyReadOnlyEntry(ERROR_NAME,TypeDeclaration.STRING)),false),
        				TYPENAMES.RELATION_I);
    
    public static final __UDTERRORS_NAME getInstance() {return instance;}
    
	private __UDTERRORS_NAME() {}

    // tries to build the type's implementation; any failure becomes an error tuple
    private static ValueBuffer buildErrorRelation(
    		final LinkedList components,
    		final Transaction evaluationContext){
    	
    	final Set relationBody = new HashSet();
    	
    	// Parameters are keyed by plain strings: __TYPENAME holds the argument value and
    	// __POSTUPDATE holds TABLE_DEE.
    	final Map expressionParameters = new HashMap();
    	
        final ValueBuffer typeNameValueBuffer =
            (ValueBuffer) components.getFirst();
        
        expressionParameters.put(
        	"__TYPENAME", 
        	typeNameValueBuffer
        );
         
        expressionParameters.put(
        	"__POSTUPDATE", 
        	DbmsRelationImplementation.TABLE_DEE
        );
                        
        try {
        	// Evaluating the definition and taking its first tuple happen inside the try, so a name
        	// no type has (next() on an empty result) also becomes an error tuple.
        	final TupleBuffer possrepsTuple = (TupleBuffer) 
        		((RelationBuffer) ServerEngine.typeDefinitionExpression.evaluate(evaluationContext, expressionParameters)).getTupleBufferCollection().iterator().next();
        	        	
        	buildType(typeNameValueBuffer, possrepsTuple, evaluationContext);
        	
        } catch (Exception e) {
        	        	
        	// Catches every Exception but not Errors. A null message is rendered as the text null
        	// after the colon, for example a class name followed by ":null".
        	final Map errorTvm = new HashMap();
       		
       		errorTvm.put(ERROR_NAME, 
       			DbmsStringImplementation.getValueBuffer(e.getClass().getName() + ':' + e.getMessage()));
       		
       		relationBody.add(new TupleBuffer(errorTvm,0));
        }
    	        
        // At most one tuple, since only one exception can be caught; an empty body means the build
        // succeeded.
        return new RelationBuffer(relationBody);
    }

    /**
     * The type that its definition (a tuple of ServerEngine.typeDefinitionExpression) gives, built
     * in the context; ServerEngine.findTypeImplementation keeps what it gives.
     */
    static UserDefinedTypeImplementation buildType(
    		final ValueBuffer typeNameValueBuffer,
    		final TupleBuffer possrepsTuple,
    		final Transaction evaluationContext) {
        	// buildComponentMap turns the physical components tuples into a LinkedHashMap, which
        	// keeps its insertion order.
        	final RelationBuffer physicalComponentsRelation = 
        		(RelationBuffer) possrepsTuple.valueBuffer(PHYSICAL_COMPONENTS_NAME);
        	
        	final LinkedHashMap componentMap = 
        		ServerEngine.buildComponentMap(physicalComponentsRelation.getTupleBufferSet());
    
        	// The default possrep takes the type name, the possrep name and the SP_EXPRESSION text
        	// from the definition tuple, together with the component map and the transaction.
        	final ConstrainedPhysicalPossrepImplementation defaultPossrep =
        		new ConstrainedPhysicalPossrepImplementation(
        			NameIdentifier.get(typeNameValueBuffer).getString(),
        			DbmsNameImplementation.getJavaString(possrepsTuple.valueBuffer(
        				NAMES$ATTRIBUTENAMES.POSSREPNAME_I)),
        			DbmsStringImplementation.getJavaString(possrepsTuple.valueBuffer(
        				NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I)),
        				componentMap, 
        				evaluationContext, 
        				true);
        	
        	final RelationBuffer nonPhysicalPossrepsRelation = 
        		(RelationBuffer) possrepsTuple.valueBuffer(NONPHYSICAL_POSSREPS_NAME);
        	
        	// The non-physical possreps are built with the default possrep passed in, so the
        	// default possrep must exist first.
        	final MyReadOnlySet nonPhysicalPossrepsSet =
        		ServerEngine.buildPossrepImplementations(
        				nonPhysicalPossrepsRelation.getTupleBufferCollection(),
        				true,
        				evaluationContext,
        				defaultPossrep,
        				false);
    
        	// The returned type is dropped by buildErrorRelation, which keeps only whether
        	// building threw.
        	return new UserDefinedTypeImplementation(
        			NameIdentifier.get(typeNameValueBuffer),
        			defaultPossrep,
        			nonPhysicalPossrepsSet);
    }
    
    @Override
    public ValueBuffer executeOperator(final LinkedList components) {
    	// Without a caller transaction, the definition is evaluated with a null context.
    	return buildErrorRelation(components, null); 
    }
    
    @Override
    public ValueBuffer executeWithContext(
    		final LinkedList components,
    		final Transaction context) {
    	// Evaluation and type building both run in the caller's transaction.
    	return buildErrorRelation(components, context); 
    }
		
	@Override
	public String[] getArgumentTypeNames() {
		return ARGUMENT_TYPE_NAMES;
	}

	@Override
	public LinkedList getComponents() {
		// Shares the result key list of __EXPRESSIONINFO_STRING.
		return __EXPRESSIONINFO_STRING.resultKeys;
	}

	@Override
	public String getImplementationName() {
        return MyMessageFormat.format(
                Messages.getString("__EXPRESSIONINFO_STRING.Predicate"),
                new String[]{"SP_EXPRESSION",
                        "TYPENAME",
                        NAMES$VARIOUSNAMES._REFERENCEDPARAMETERS.getString(),
                        NAMES$VARIOUSNAMES._REFERENCEDRELVARS.getString()}
                );
    }

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return RETURN_TYPE;
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION";
	}

	@Override
	public String getSignature() {
        return this.getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

    @Override
    public void readExternal(ObjectInput in) {
        // Serialization is not supported; both methods throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeExternal(ObjectOutput out) {
        throw new UnsupportedOperationException();
    }

}
