package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class holds maps which specify which IntervalType (if any) applies to which attribute for a given Relation.
 */
public abstract class IntervalMapsForHeading {

    /**
     * TreeMaps containing instances (if any) of the implementation of the relevant IntervalOperators for any Interval-typed attribute included in some list.
     * 
     * @param heading the heading of the Relation to which the map must be applied.
     * @param attributes the attributes whose implementations should be included in the map
     * @return MyReadOnlyLinkedHashMap created from the given attributes for a given Relation (or RowVariable) in a LinkedHashMap for which the attributeNames are the keys while the
     *         values are maps that contain results of a call to "getOperatorImplementationWithoutException" for each of the included objects.
     */
    public static final MyReadOnlyLinkedHashMap getAttributeIntervalOperatorImplementationsMap(Heading heading, List attributes) {
        // LinkedHashMap keeps attributes in list order. A repeated attribute is overwritten in
        // place at its first position.
        LinkedHashMap attributeOperatorMaps = new LinkedHashMap();
        { //scope for variables
            Iterator iter = attributes.iterator();
            while (iter.hasNext()) { // $codepro.audit.disable assignmentInCondition
                //check if this is an Interval attribute name
                NameIdentifier attributeName = (NameIdentifier) iter.next();
                // Every listed attribute must appear in the heading, because the looked-up
                // declaration is dereferenced directly.
                TypeDeclaration attributeTypeDeclaration = (TypeDeclaration) heading.getAttributeIdentifiersMapping().get(attributeName);
                // Non-scalar and non-interval attributes are left out, so the result can be
                // smaller than the list, or empty.
                if (attributeTypeDeclaration.isScalar() && ((ScalarTypeDeclaration) attributeTypeDeclaration).isIntervalTyped()) {
                    // Keys are operator names without the _I suffix, and TreeMap keeps them in
                    // sorted order.
                    Map operatorMap = new TreeMap();
                    NameIdentifier intervalTypeName = attributeTypeDeclaration.getTypeNameIdentifier();
                    // Binary operators get the interval type twice and unary ones once. Each list
                    // must match the arity of the operator it is used for.
                    List intervalArgList = Arrays.asList(new NameIdentifier[]{intervalTypeName, intervalTypeName});
                    List singleIntervalArgList = Arrays.asList(new NameIdentifier[]{intervalTypeName});
                    operatorMap.put("SPLITBY", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
                            OPERATORNAMES.SPLITBY_I, intervalArgList));
                    operatorMap.put("IINTERSECT", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
                            OPERATORNAMES.IINTERSECT_I, intervalArgList));
                    operatorMap.put("ISEMPTYINTERVAL", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
                            OPERATORNAMES.ISEMPTYINTERVAL_I, singleIntervalArgList));
                    operatorMap.put("IUNION", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(OPERATORNAMES.IUNION_I,
                            intervalArgList));
                    operatorMap.put("IMINUS", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(OPERATORNAMES.IMINUS_I,
                            intervalArgList));
                    operatorMap.put("MERGES", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(OPERATORNAMES.MERGES_I,
                            intervalArgList));
                    operatorMap.put("OVERLAPS", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(OPERATORNAMES.OVERLAPS_I,
                            intervalArgList));
                    operatorMap.put("MEETS", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(OPERATORNAMES.MEETS_I,
                            intervalArgList));
                    operatorMap.put("STARTPOINTOF", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
                           OPERATORNAMES.STARTPOINTOF_I, singleIntervalArgList));
                    operatorMap.put("ENDPOINTOF", OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
                            OPERATORNAMES.ENDPOINTOF_I, singleIntervalArgList));
                    attributeOperatorMaps.put(attributeName, operatorMap);
                }
            }
        }
        return new MyReadOnlyLinkedHashMap(attributeOperatorMaps);
    }

    /**
     * TreeMap containing instances (if any) of the implementation of the IntervalType for any Interval-typed attribute included in some list.
     * 
     * @param heading the heading of the Relation to which the map must be applied.
     * @param attributes the attributes whose IntervalImplementations should be included in the map
     * @return MyReadOnlyMap created from the given attributes for a given Relation (or RowVariable).
     */
    public static final MyReadOnlyMap getAttributeIntervalTypeImplementationsMap(Heading heading, List attributes) {
        // TreeMap orders entries by NameIdentifier ordering, not list order, unlike the operator
        // map above.
        Map attributeTypeImplementations = new TreeMap();
        { //scope for variables
            Iterator iter = attributes.iterator();
            while (iter.hasNext()) { // $codepro.audit.disable assignmentInCondition
                //check if this is an Interval attribute name
                NameIdentifier attributeName = (NameIdentifier) iter.next();
                TypeDeclaration attributeTypeDeclaration = (TypeDeclaration) heading.getAttributeIdentifiersMapping().get(attributeName);
                // Same filter as the operator map, so both maps cover the same attributes for the
                // same inputs.
                if (attributeTypeDeclaration.isScalar() && ((ScalarTypeDeclaration) attributeTypeDeclaration).isIntervalTyped()) {
                    //OK, we have an interval typed attribute, so get the TypeImplementation
                    attributeTypeImplementations.put(attributeName, (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(attributeTypeDeclaration.getTypeNameIdentifier()));
                }
            }
        }
        return new MyReadOnlyMap(attributeTypeImplementations);
    }
    
    /**
     * Returns a map with the same keys as the given getAttributeIntervalOperatorImplementationsMap result, each mapped to its IntervalTypeImplementation.
     * 
     * This is achieved indirectly via the return type of the associated IINTERSECT_I operator.
     * 
     * @param source MyReadOnlyLinkedHashMap with the same type as the result of IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap for analysis
     * @return MyReadOnlyMap with the same keyset but the values are replaced with the IntervalTypeImplementation returned by the associated "IINTERSECT_I" operator in the value set of source
     */
    public static Map getAttributeIntervalTypeImplementationsMap(MyReadOnlyLinkedHashMap source) {
        // Values come from the return type name of each attribute's IINTERSECT operator, which for
        // IINTERSECT is the interval type itself. TreeMap resorts the keys, so source order is
        // lost.
        Map attributeTypeImplementations = new TreeMap();
        { //scope for variables
            Iterator iter = source.entrySet().iterator();
            while (iter.hasNext()) { // $codepro.audit.disable assignmentInCondition
                Map.Entry attrEntry = (Map.Entry) iter.next();
                NameIdentifier attributeName = (NameIdentifier)attrEntry.getKey();
                Map operatorEntries = (Map)attrEntry.getValue();
                
                //OK, we have an interval typed attribute, so get the TypeImplementation via the IntervalIntersectOperator
                attributeTypeImplementations.put(attributeName, (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(MyOperatorImplementation.getReturnTypeName((OperatorImplementation_V0104) operatorEntries.get("IINTERSECT"))));
                
            }
        }
            return new MyReadOnlyMap(attributeTypeImplementations);
    }

}
