package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * <p>
 * The interface to be implemented by all classes that are
 * intended to implement an operation implementation version 0104.
 */

public interface OperatorImplementation_V0104 extends OperatorImplementation {

    /**
     * @return the signature of this operation implementation.
     */
    public String getSignature();

    /**
     * <p>
     * Executes the operator with the given operator arguments.
     * <p>
     * @param argumentBufferContainerList this LinkedList contains the
     *        ValueBuffers for the given arguments.
     */
    public ValueBuffer executeOperator(LinkedList argumentBufferContainerList);

    /**
     * <p>
     * @return the argument type names array for the operator.
     */
    public String[] getArgumentTypeNames();

    /**
     * <p>
     * @return the name of the return type of this operation implementation.
     */
    @Deprecated
    public String getReturnTypeName();

    /**
     * <p>
     * @return whether the operation implementation is deterministic, i.e.
     *         whether it will always result in the same execution result for
     *         the same given input values, irrespective the execution time.
     */
    public boolean isDeterministic();

}
