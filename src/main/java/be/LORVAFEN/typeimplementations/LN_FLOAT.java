/*
 * Operator implementation that reads one FLOAT argument as a Java double, applies Math.log, and
 * wraps the double result back into a FLOAT value buffer. It is stateless and reported
 * deterministic.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * A node whose operator takes a FLOAT value as argument and returns the
 * natural logarithm of that value as a FLOAT value.
 * 
 * @see Math#log(double)
 */
public final class LN_FLOAT
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames = new String[] { "FLOAT" };

  /**
   * The return type is looked up through the FLOAT type name instead of a predefined
   * TypeDeclaration constant.
   */
  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    ValueBuffer firstArgumentValueBuffer = (ValueBuffer) argumentBuffers.getFirst();
    double value1 = DbmsFloatImplementation.getJavaDouble(firstArgumentValueBuffer);
    // Math.log(1.0) is 0.0 and Math.log(Math.E) is 1.0; zero gives negative infinity, and negative
    // input or NaN gives NaN, none of which raises an exception here.
    double resultValue = Math.log(value1);
    return DbmsFloatImplementation.getValueBuffer(resultValue);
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
    return "FLOAT";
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
  public void readExternal(ObjectInput o) {
  }

  @Override
  public void writeExternal(ObjectOutput o) {
  }

}
