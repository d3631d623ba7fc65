package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.IRelation;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.DuplicateException;
import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyHashSet;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * UNPACK expands each tuple of a relation into one tuple per unit interval of the named
 * interval-typed attributes. For intervals without an end point the expansion continues until
 * the ordinal's next operator fails.
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "UNPACK", minimumArgumentCount = 2,
    maximumArgumentCount = 2,
    signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})

public abstract class UNPACK extends RelationalOperator {

    /**
     * Computes UNPACK on the given relation over the named interval-typed attributes.
     *
     * @throws EvaluationException if an identifier is duplicated, does not exist in the heading, is not interval typed
     * or its interval type is not ordinal.
     */
    public static IRelation computeUnpack(Relation r, NameIdentifier... n) throws EvaluationException {
        // Validation runs before any tuple is read, so a bad name list fails the whole call
        // without a partial result. A repeated name raises DuplicateException while the set is
        // being built.
        try {
            UNPACK_RELATION.validateExpressionDetails(r.getHeading(), MyHashSet.validateDistinctAndCreateSet(n), "", new LinkedList());  //$NON-NLS-1$
        }
        catch(NonExistingAttributeException neae) {
            throw new EvaluationException(neae);
        }
        catch(AttributeNotIntervalTypedException anite) {
            throw new EvaluationException(anite);
        }
        catch(TypeIsNotOrdinalException tino) {
            throw new EvaluationException(tino);
        }
        catch(DuplicateException de) {
            throw new EvaluationException(de);
        }
        // The result keeps the input heading, because unpacking replaces each interval with unit
        // intervals of the same type. Both maps are built from the same list n, so they have the
        // same keys.
        return new Relation(r.getHeading(),
                            UNPACK_RELATION.computeUnpack(r.getRelationBuffer(),
                                                          IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(r.getHeading(),Arrays.asList(n)),
                                                          IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(r.getHeading(),Arrays.asList(n))));
    }
    
    // args[0] is the relation expression and args[1] a comma-separated list of attribute names.
    // Repeated names are dropped and entry order is kept. Every failure is reported as a
    // NotFoundException with the same message, and the cause is attached.
    public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args)
    throws NotFoundException {
        try {
            return getInstance(getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[0]).getTypeDeclaration()), new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).transformToSet(MyString.getNamesInEntryOrderWithoutDuplicates(((NonScalarOperatorGeneratorTextArgument)args[1]).getText(),',')));
        }
        catch(NonExistingAttributeException neae) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {"UNPACK"}),neae);  //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch(AttributeNotIntervalTypedException anite) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {"UNPACK"}),anite);  //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch(TypeIsNotOrdinalException tino) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {"UNPACK"}),tino);  //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch(TypeMismatchException tme) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {"UNPACK"}),tme);  //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Creates an instance of {@link UNPACK_RELATION}.
     *
     * @throws AttributeNotIntervalTypedException if an attribute specified in n is not declared interval typed in h.
     * @throws NonExistingAttributeException if n contains an attribute that does not exist in h.
     * @throws TypeIsNotOrdinalException if one of the types of the specified attributes does not specify an ordinal. 
     */
    public static UNPACK_RELATION getInstance(Heading h, Set n)
    throws AttributeNotIntervalTypedException, 
           NonExistingAttributeException, 
           TypeIsNotOrdinalException {
        // Validation comes first, so an unknown, non-interval or non-ordinal attribute raises its
        // own exception before any map is built.
        UNPACKInvocationResultDetails detail =
            UNPACK_RELATION.validateExpressionDetails(h, n, "");  //$NON-NLS-1$
        return new UNPACK_RELATION(detail.getHeading(),
                             IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(h,new LinkedList(n)),
                             IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(h,new LinkedList(n)));
    }

    /** @deprecated */
    @Deprecated
    public static MyReadOnlyMap prepareIntervalTypeImplementationsMap(MyReadOnlyLinkedHashMap intervalOperatorImplementationsMap) {
        // The interval type of each attribute is taken from the first argument type of that
        // attribute's STARTPOINTOF operator. The returned map is read-only.
        Map intervalTypeImplementationsMap = new HashMap();
        for(Map.Entry e : (Set<Map.Entry>)intervalOperatorImplementationsMap.entrySet()) {
            OperatorImplementation_V0104 startPointOfOperatorImplementation = (OperatorImplementation_V0104)((Map)intervalOperatorImplementationsMap.get(e.getKey())).get("STARTPOINTOF"); //$NON-NLS-1$
            IntervalTypeImplementation iti = (IntervalTypeImplementation)TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(NameIdentifier.get(startPointOfOperatorImplementation.getArgumentTypeNames()[0]));
            intervalTypeImplementationsMap.put((NameIdentifier)e.getKey(), iti);
        }
        return new MyReadOnlyMap(intervalTypeImplementationsMap);
    }
}
