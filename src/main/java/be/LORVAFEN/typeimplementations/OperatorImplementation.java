package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * <p>
 * The interface common to all operation implementations: the server of the
 * older generation handles every operator through it, while the versioned
 * interfaces (OperatorImplementation_V0104, OperatorImplementation_V0105)
 * extend it.
 */

public interface OperatorImplementation {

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
    public String getReturnTypeName();

    /**
     * <p>
     * @return whether the operation implementation is deterministic.
     */
    public boolean isDeterministic();

}
