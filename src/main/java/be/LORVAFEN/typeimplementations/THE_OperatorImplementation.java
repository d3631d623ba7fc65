package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * THE_c(v): the value of component c of v in the possrep that has that component, e.g.
 * THE_FROM(i) for an interval i. Built by ScalarOperatorGenerator_THE_.
 */
public final class THE_OperatorImplementation implements OperatorImplementation_V0105 {

	private String componentName;
	private String[] argumentTypeNames;
	private TypeDeclaration returnTypeDeclaration;
	private PossRepImplementation possrep;

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public THE_OperatorImplementation() {
	}

	/**
	 * @param possrep the possrep that has the component
	 * @param componentName the name of the component
	 * @param argumentTypeName the name of the type of the argument
	 */
	public THE_OperatorImplementation(PossRepImplementation possrep, String componentName, String argumentTypeName) {
		super();
		init(possrep, componentName, argumentTypeName);
	}

	/**
	 * Shared by the constructor and readExternal, so both paths resolve the component the same
	 * way.
	 */
	private void init(PossRepImplementation possrep, String componentName, String argumentTypeName) {
		this.possrep = possrep;
		this.argumentTypeNames = new String[] { argumentTypeName };
		// The component is looked up ignoring case; the possrep's own spelling of its name is kept.
		for (Iterator i = possrep.getComponentTypeDeclarationsMap().entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// The first component matching without regard to case is used.
			if (((String) entry.getKey()).equalsIgnoreCase(componentName)) {
				this.componentName = (String) entry.getKey();
				this.returnTypeDeclaration = (TypeDeclaration) entry.getValue();
				return;
			}
		}
		// With no match, the given name is the message. In readExternal this propagates as is, not
		// as an IOException.
		throw new IllegalArgumentException(componentName);
	}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		// Uses the possrep's own spelling of the component, set in init.
		return possrep.getComponentValue(componentName, (ValueBuffer) arguments.getFirst());
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}

	@Override
	public String getReturnTypeName() {
		// The return type is the component's declared type.
		return returnTypeDeclaration.getTypeNameIdentifier().getString();
	}

	@Override
	public String getSignature() {
		// For component X of type POINT this gives "THE_X_POINT".
		return "THE_" + componentName.toUpperCase() + '_' + argumentTypeNames[0].toUpperCase(); //$NON-NLS-1$
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	/**
	 * Only the type and component names are written; the possrep is looked up again on reading.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// The order matches writeExternal: type name first, then component name.
		String typeName = MyDataInputStream.getSmallUTFString(in);
		String component = MyDataInputStream.getSmallUTFString(in);
		try {
			init(TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(typeName)).getPossrepImplementation(component),
					component, typeName);
		} catch (NotFoundException e) {
			// NotFoundException is wrapped because this method may only throw IOException.
			throw new IOException(e);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) {
		// The type name is written as given at construction, not upper-cased.
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		MyDataOutputStream.writeSmallUTF(componentName, out);
	}
}
