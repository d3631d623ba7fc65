package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedList;

/**
 * <p>
 * The operators that make a type ordinal: FIRST and LAST, which take no
 * arguments and yield the least and the greatest value of the type, and NEXT
 * and PRIOR, which yield the successor and the predecessor of their argument.
 * For type T they are the operators FIRSTT, LASTT, NEXTT(T) and PRIORT(T),
 * e.g. FIRSTINT, LASTINT, NEXTINT_INT and PRIORINT_INT.
 */

public final class OrdinalOperatorImplementations {

    private final OperatorImplementation_V0104 firstOperatorOperatorImplementation;
    private final OperatorImplementation_V0104 lastOperatorOperatorImplementation;
    private final OperatorImplementation_V0104 nextOperatorOperatorImplementation;
    private final OperatorImplementation_V0104 priorOperatorOperatorImplementation;

    /**
     * Looks the four operators of the type up.
     * <p>
     * @param typeNameIdentifier the name of the type
     * @throws TypeIsNotOrdinalException<br>
     *         if one of the four operators does not exist for the type
     */
    public OrdinalOperatorImplementations(NameIdentifier typeNameIdentifier)
        throws TypeIsNotOrdinalException {
        // Operator names are built by appending the type name to each prefix, as in FIRSTINT for
        // type INT, so the lookups depend on that naming pattern.
        String typeName = typeNameIdentifier.getString();
        // FIRST and LAST are looked up with no argument types, and NEXT and PRIOR with the type
        // itself as their one argument type, matching FIRSTT, LASTT, NEXTT(T) and PRIORT(T).
        LinkedList noArguments = new LinkedList();
        LinkedList oneArgument = MyLinkedList.createList(new NameIdentifier[] {typeNameIdentifier});
        OperatorImplementationsManager manager = OperatorImplementationsManager.getInstance();
        // The first missing operator ends the lookups and the constructor throws, so no object
        // with unset operator fields is ever returned.
        try {
            firstOperatorOperatorImplementation = manager.getOperatorImplementation(NameIdentifier.get(OPERATORNAMES.FIRST + typeName), noArguments);
            lastOperatorOperatorImplementation = manager.getOperatorImplementation(NameIdentifier.get(OPERATORNAMES.LAST + typeName), noArguments);
            nextOperatorOperatorImplementation = manager.getOperatorImplementation(NameIdentifier.get(OPERATORNAMES.NEXT + typeName), oneArgument);
            priorOperatorOperatorImplementation = manager.getOperatorImplementation(NameIdentifier.get(OPERATORNAMES.PRIOR + typeName), oneArgument);
        } catch (NotFoundException e) {
            TypeIsNotOrdinalException typeIsNotOrdinalException = new TypeIsNotOrdinalException();
            // The NotFoundException is kept as the cause so the lookup that failed stays visible
            // to the caller.
            typeIsNotOrdinalException.initCause(e);
            throw typeIsNotOrdinalException;
        }
    }

    /**
     * @return the operator yielding the least value of the type
     */
    public OperatorImplementation_V0104 getFirstOperatorOperatorImplementation() {
        return firstOperatorOperatorImplementation;
    }

    /**
     * @return the operator yielding the greatest value of the type
     */
    public OperatorImplementation_V0104 getLastOperatorOperatorImplementation() {
        return lastOperatorOperatorImplementation;
    }

    /**
     * @return the operator yielding the successor of its argument
     */
    public OperatorImplementation_V0104 getNextOperatorOperatorImplementation() {
        return nextOperatorOperatorImplementation;
    }

    /**
     * @return the operator yielding the predecessor of its argument
     */
    public OperatorImplementation_V0104 getPriorOperatorOperatorImplementation() {
        return priorOperatorOperatorImplementation;
    }
}
