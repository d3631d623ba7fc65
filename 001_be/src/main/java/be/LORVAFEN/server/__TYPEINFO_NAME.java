/*
 * Implements an operator that takes a type name and returns a relation describing that type. The
 * single tuple holds the type's name, its scalar and ordered flags, its minimum and maximum size,
 * and a relation-valued POSSREPS attribute. Each POSSREPS tuple holds a possible representation's
 * name and a relation-valued POSSREPCOMPONENTS attribute listing its component names and type
 * names. The static initializer builds these three nested headings innermost first, and
 * executeOperator fills them from the type registry. The remaining methods return the prebuilt
 * argument list, headings and predicate.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Operator giving the properties of a type, including its possible representations.
 *
 */
final class __TYPEINFO_NAME implements HybridOperatorImplementation {
    
    private final static String possRepComponentsName = "POSSREPCOMPONENTS";
    private final static String possRepsName = "POSSREPS";
    private final static KeyIndex possRepComponentsType;
    private final static Attribute possRepComponentsRelvar;
    private final static KeyIndex possRepsType;
    private final static Attribute possRepsRelvar;
    private final static String[] argumentTypeNames;
    private final static String predicate;
    private final static KeyIndex resultType;
    private final static LinkedList argumentsList;

    static {
        // This is the innermost heading, a component's name and type name; it is built first
        // because possRepComponentsRelvar wraps it.
        possRepComponentsType = new KeyIndex(
                new HashSet(Arrays
                        .asList(new Attribute[] {
                                ServerEngine.getAttribute("COMPONENTNAME", (SessionState) null),ServerEngine.getAttribute("COMPONENTTYPENAME", (SessionState) null)})));
        // A relation-valued attribute named POSSREPCOMPONENTS whose heading is
        // possRepComponentsType; its argument list names COMPONENTNAME.
        possRepComponentsRelvar = new ComputedAttribute(
                ServerEngine.attributeNameAttribute.getValue(possRepComponentsName),
                possRepComponentsType, "", new LinkedList(Arrays
                        .asList(new Argument[] {
                                new Argument(1L,
                                        new HashSet(Arrays
                                                .asList(new String[] { "COMPONENTNAME" })))})));
        // The heading of one possible representation: its name plus the nested components
        // attribute, so this must run after possRepComponentsRelvar exists.
        possRepsType = new KeyIndex(
                new HashSet(Arrays
                        .asList(new Attribute[] {
                                ServerEngine.getAttribute("POSSREPNAME", (SessionState) null),
                                possRepComponentsRelvar})));
        possRepsRelvar = new ComputedAttribute(
                ServerEngine.attributeNameAttribute.getValue(possRepsName),
                possRepsType, "", new LinkedList(Arrays
                        .asList(new Argument[] {
                                new Argument(1L,
                                        new HashSet(Arrays
                                                .asList(new String[] { "POSSREPNAME" })))})));
        argumentTypeNames = new String[] { "NAME" };
        argumentsList = new LinkedList(Arrays
                .asList(new Argument[] { new Argument(1L, new HashSet()) }));
        // The predicate text is formatted from a message template, with the five scalar result
        // attribute names passed in this order.
        predicate = MyMessageFormat
                .format(
                        Messages
                                .getString("SysRelvarTypeProperties.Predicate"),
                        new String[] { "TYPENAME", "MINIMUMSIZE",
                                "MAXIMUMSIZE", "ISORDERED", "ISSCALAR" });
        // The outer heading holds the five scalar attributes plus POSSREPS, which nests both
        // headings built above.
        resultType = new KeyIndex(new HashSet(Arrays
                .asList(new Attribute[] { ServerEngine.getAttribute("TYPENAME", (SessionState) null),
                        ServerEngine.getAttribute("ISSCALAR", (SessionState) null),
                        ServerEngine.getAttribute("ISORDERED", (SessionState) null),
                        ServerEngine.getAttribute("MINIMUMSIZE", (SessionState) null),
                        ServerEngine.getAttribute("MAXIMUMSIZE", (SessionState) null),
                        possRepsRelvar})));
    }
    
    @Override
    public ValueBuffer executeOperator(LinkedList arguments) {
        final AbstractDataType boolType = ServerEngine.getType("BOOLEAN", null);
        final AbstractDataType intType = ServerEngine.getType("INT", null);
        final Attribute componentNameAttr = ServerEngine.getAttribute("COMPONENTNAME", (SessionState) null);
        final Attribute componentTypeNameAttr = ServerEngine.getAttribute("COMPONENTTYPENAME", (SessionState) null);
        Relation result = new Relation(resultType);
        try {
            // The single argument is the NAME buffer. Its Java string is used to find the type,
            // while the buffer itself is reused unchanged as the TYPENAME value.
            ScalarValueBuffer sb = (ScalarValueBuffer) arguments.get(0);
            // findType throws NotFoundException for an unknown name. That skips all tuple
            // building, so an empty relation is returned instead of an error.
            AbstractDataType type = ServerEngine.findType(DbmsNameImplementation
                    .getJavaString(sb));
            IntersectableHashMap resultTuple = new IntersectableHashMap();
            resultTuple
                    .put("TYPENAME", new Value(ServerEngine.getType("NAME", null), sb));
            resultTuple.put("ISSCALAR",
                    new Value(boolType, type.isScalar() ? DbmsBooleanImplementation.trueValue
                            : DbmsBooleanImplementation.falseValue));
            resultTuple.put("ISORDERED",
                    new Value(boolType,type.isOrdered() ? DbmsBooleanImplementation.trueValue
                            : DbmsBooleanImplementation.falseValue));
            // Sizes come from getMinSize and getMaxSize and are stored as INT values; the two
            // flags above use the shared true and false buffers.
            resultTuple.put("MINIMUMSIZE",
                    new Value(intType, DbmsIntImplementation
                    .getValueBuffer(type.getMinSize())));
            resultTuple.put("MAXIMUMSIZE",
                    new Value(intType, DbmsIntImplementation
                    .getValueBuffer(type.getMaxSize())));
            // One POSSREPS tuple is built per possible representation. For example, a type with
            // one representation of two components yields one POSSREPS tuple, whose
            // POSSREPCOMPONENTS relation has two tuples, one per entry in the component name map.
            Set possReps = type.getTypeImplementation().getPossrepImplementations();
            Relation possRepsRelation = new Relation(possRepsType);
            for(Iterator i = possReps.iterator(); i.hasNext();) {
                PossRepImplementation pr = (PossRepImplementation) i.next();
                Relation possRepComponentsRelation = new Relation(possRepComponentsType);
                // Each map entry pairs a component name (key) with its type name (value); both are
                // turned into Values through their attributes.
                for(Iterator j = pr.getComponentNameMap().entrySet().iterator(); j.hasNext();) {
                    Map.Entry entry = (Map.Entry) j.next();
                    IntersectableMap component = new IntersectableHashMap();
                    component.put("COMPONENTNAME",componentNameAttr.toValue((String)entry.getKey()));
                    component.put("COMPONENTTYPENAME", componentTypeNameAttr.toValue((String)entry.getValue()));
                    // Each tuple map here and below is filled with exactly the attributes of the
                    // heading it is added under, while the heading check itself is skipped.
                    possRepComponentsRelation.addTupleWithoutHeadingCheck(new Restriction(component, possRepComponentsType));
                }
                IntersectableMap possRep = new IntersectableHashMap();
                possRep.put("POSSREPNAME", ServerEngine.getAttribute("POSSREPNAME", (SessionState) null).getValue(pr.getPossrepName()));
                possRep.put("POSSREPCOMPONENTS",new Value(ServerEngine.getType("RELATION", null),
                                new RelationBuffer(possRepComponentsRelation)));
                possRepsRelation.addTupleWithoutHeadingCheck(new Restriction(possRep, possRepsType));
            }
            resultTuple.put("POSSREPS", new Value(ServerEngine.getType("RELATION", null),
                    new RelationBuffer(possRepsRelation)));
            Restriction res = new Restriction(resultTuple, resultType);
            // The outer relation therefore holds one tuple for a found type, and none for an
            // unknown name.
            result.addTupleWithoutHeadingCheck(res);
        } catch (NotFoundException nfe) {
            // Unknown type: the result stays empty.
        }
        return new RelationBuffer(result);
    }
    
    @Override
    public ValueBuffer executeOperatorWithContext(LinkedList arguments, SessionState ss) {
        // The session is ignored, so both entry points give the same result for the same argument.
        return executeOperator(arguments);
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
        return argumentsList;
    }

    @Override
    public String getPredicate() {
        return predicate;
    }

    @Override
    public String getReturnTypeName() {
        return "RELATION";
    }

    @Override
    public boolean isDeterministic() {
        return false;
    } 

    
}
