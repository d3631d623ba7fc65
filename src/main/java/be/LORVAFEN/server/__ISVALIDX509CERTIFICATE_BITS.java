/*
 * Checks one BITS value as an X509 certificate. It returns TRUE when
 * ServerEngine.checkX509Certificate accepts the bytes. It returns FALSE when that check throws
 * CertificateException, which is logged at INFO level. The transaction argument is ignored.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.cert.CertificateException;
import java.util.LinkedList;
import java.util.logging.Level;

public final class __ISVALIDX509CERTIFICATE_BITS implements OperatorImplementationServerInternal {

	private __ISVALIDX509CERTIFICATE_BITS() {}

	private static final __ISVALIDX509CERTIFICATE_BITS instance = new __ISVALIDX509CERTIFICATE_BITS();
	
	public static final __ISVALIDX509CERTIFICATE_BITS getInstance() {return instance;}
    
	private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I); 
	
	static final String[] ARGUMENT_TYPE_NAMES = {"BITS"};
	
	/**
	 * Only CertificateException becomes FALSE. Any other exception from the check, or from an
	 * empty argument list, reaches the caller.
	 */
	@Override
	public ValueBuffer executeOperator(LinkedList components){
		try{
			ServerEngine.checkX509Certificate(((ValueBuffer) components.getFirst()).getByteBuffer());
			return DbmsBooleanImplementation.trueValue;
		} catch (CertificateException e){
			ServerEngine.log(e, Level.INFO);
			return DbmsBooleanImplementation.falseValue;
		}
	}
	
    @Override
    public ValueBuffer executeWithContext(
            final LinkedList components,
            final Transaction evaluationContext) {
    
        // The check uses no transaction, so both entry points share one path.
        return executeOperator(components);
    }	

	@Override
	public String[] getArgumentTypeNames() {
		return ARGUMENT_TYPE_NAMES;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return RETURN_TYPE;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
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
