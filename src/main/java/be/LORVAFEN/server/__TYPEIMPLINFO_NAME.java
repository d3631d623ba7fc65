/*
 * Describes a type by name as a relation of at most one tuple. The tuple holds the name, whether
 * the type is scalar, whether it is ordered, and a nested relation of its possible
 * representations. Each possible representation carries its own nested relation of component names
 * and type names. The type is looked up through TypeImplementationsManager, and a
 * NotFoundException yields an empty relation instead of an error. The static headings fix the
 * shape of the nested relations, and getReturnTypeDeclaration wraps RETURN_HEADING. The
 * transaction given to executeWithContext is not used.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.MyPossrepImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.TypeIsNotOrderedException;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.NotFoundException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class __TYPEIMPLINFO_NAME
    implements HybridOperatorImplementation {

    /**
     * Names of the relation-valued attributes, used both in the headings and when filling the
     * tuples.
     */
    private final static NameIdentifier POSSREP_COMPONENTS_NAME=
        NameIdentifier.get("POSSREPCOMPONENTS");

    private final static NameIdentifier POSSREPS_NAME=
        NameIdentifier.get("POSSREPS");

    /**
     * Heading of each possrep's component relation: component name and component type name, both
     * of type NAME.
     */
    private final static Heading COMPONENTS_HEADING=
        new Heading(MyHashMap.createMap(
            new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.COMPONENTNAME_I,TypeDeclaration.NAME),
            new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.COMPONENTTYPENAME_I,TypeDeclaration.NAME)
            ),false);

    /**
     * Heading of the possreps relation: a NAME attribute plus a relation-valued attribute with
     * COMPONENTS_HEADING.
     */
    private final static Heading POSSREP_HEADING=
        new Heading(MyHashMap.createMap(
            new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.POSSREPNAME_I,
                    TypeDeclaration.NAME),
            new MyReadOnlyEntry(POSSREP_COMPONENTS_NAME,
                    TypeDeclaration.getTypeDeclaration(
                            COMPONENTS_HEADING,TYPENAMES.RELATION_I
                    )
            )
        ), false);

    private static final String[] ARGUMENT_TYPE_NAMES=
        new String[] {"NAME"};

    private static final __TYPEIMPLINFO_NAME instance =
            new __TYPEIMPLINFO_NAME();

    /**
     * A single key definition over an empty attribute set, matching a result of at most one tuple.
     */
    private static final LinkedList KEY_DEFINITIONS = new LinkedList(
            Arrays.asList(
                    new KeyDef[]{
                            new KeyDef(new HashSet(), false)
                    }));

    /**
     * Built once when the class loads, from the message template and three attribute names.
     */
    private static final String PREDICATE_TEXT =
            MyMessageFormat.format(
                    Messages.getString("__TYPEIMPLINFO.Predicate"),
                    new String[]{ "TYPENAME",
                            "ISORDERED",
                            "ISSCALAR"
                    });


    /**
     * Result tuple heading with four attributes: TYPENAME, ISSCALAR, ISORDERED and the nested
     * POSSREPS relation.
     */
    private static final Heading RETURN_HEADING=new Heading(MyHashMap.createMap(
                new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I,
                        TypeDeclaration.NAME),
                new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ISSCALAR_I,
                        TypeDeclaration.getTypeDeclaration(
                                (Heading)null, TYPENAMES.BOOLEAN_I)),
                new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ISORDERED_I,
                        TypeDeclaration.getTypeDeclaration(
                                (Heading)null, TYPENAMES.BOOLEAN_I)),
                new MyReadOnlyEntry(POSSREPS_NAME,
                        TypeDeclaration.getTypeDeclaration(
                                POSSREP_HEADING, TYPENAMES.RELATION_I))
                ), false);

    public static __TYPEIMPLINFO_NAME getInstance() {
        return instance;
    }

    private __TYPEIMPLINFO_NAME() {
        // prevent instantiation from outside this class
    }

    @Override
    public ValueBuffer executeOperator(LinkedList argumentList) {

        final ValueBuffer parameterValueBuffer;

        // The argument value itself is later stored as TYPENAME, so the result echoes the caller's
        // value instead of a rebuilt one.
        final ValueBuffer typeNameValueBuffer =
                parameterValueBuffer=(ValueBuffer) argumentList.getFirst();

        final String typeName=DbmsNameImplementation.
                getJavaString(typeNameValueBuffer);

        final NameIdentifier typeIdentifier = NameIdentifier.get(typeName);

        final Set resultBody = new HashSet();

        // The try spans the whole tuple build, so a NotFoundException at any step leaves
        // resultBody empty.
        try {

            final AbstractTypeImplementation_V0105 typeImplementation=
                TypeImplementationsManager.getInstance().
                getTypeImplementation(typeIdentifier);

            final Map tupleValueMap=new HashMap();

            tupleValueMap.put(
                NAMES$ATTRIBUTENAMES.TYPENAME_I,
                parameterValueBuffer
            );

            // Only a DbmsRelationImplementation reports FALSE; every other implementation reports
            // TRUE.
            tupleValueMap.put(
                NAMES$ATTRIBUTENAMES.ISSCALAR_I,
                (typeImplementation instanceof DbmsRelationImplementation)?
                    DbmsBooleanImplementation.falseValue:
                    DbmsBooleanImplementation.trueValue
            );

            ValueBuffer result;

            // Ordered means an ordering operator exists. A non-null operator gives TRUE, while a
            // null one or TypeIsNotOrderedException gives FALSE.
            try {

                final OperatorImplementation_V0104 comparisonOpImp=
                    typeImplementation.getOrderingOperatorImplementation();

                result=(comparisonOpImp != null) ?
                    DbmsBooleanImplementation.trueValue:
                    DbmsBooleanImplementation.falseValue;

            } catch (TypeIsNotOrderedException e) {            

                result=DbmsBooleanImplementation.falseValue;
            }

            tupleValueMap.put(
                NAMES$ATTRIBUTENAMES.ISORDERED_I,
                result
            );

            // Descriptor of the POSSREPNAME attribute; it turns each possrep's Java string name
            // into a stored value.
            final NamedTypedDescriptor possrepNameDescriptor=ServerEngine.getAttributeDescriptor(
                NAMES$ATTRIBUTENAMES.POSSREPNAME_I,null
            );

            final Set possrepImplementations=
                typeImplementation.getPossrepImplementations();

            final Set possrepBodies=new HashSet();

            // Each possrep yields one tuple: its name and a relation of its components. For
            // example, a possrep with two components gives a POSSREPCOMPONENTS relation of two
            // tuples.
            for (Iterator ii=possrepImplementations.iterator();ii.hasNext();) {

                final PossRepImplementation possrepImplementation=
                    (PossRepImplementation) ii.next();

                final String possrepName=possrepImplementation.getPossrepName();

                final Map componentMap=MyPossrepImplementation.
                    getComponentIdentifierTypeDeclarationsMap(
                        possrepImplementation
                );

                final Iterator entryIterator=componentMap.entrySet().iterator();

                final Set componentBodies=new HashSet();

                while (entryIterator.hasNext()) {

                    final Map.Entry nextEntry=(Map.Entry) entryIterator.next();

                    final NameIdentifier componentName=
                        (NameIdentifier) nextEntry.getKey();

                    final TypeDeclaration componentTypeDeclaration=
                        (TypeDeclaration) nextEntry.getValue();

                    // A fresh map per component, holding the component name and the name of its
                    // declared type.
                    final Map componentMapVT=MyHashMap.createMap(
                        new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.COMPONENTNAME_I,
                                componentName.getValueBuffer()),
                        new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.COMPONENTTYPENAME_I,
                                componentTypeDeclaration.
                                    getTypeNameIdentifier().getValueBuffer())
                    );

                    componentBodies.add(new TupleBuffer(componentMapVT,0));
                }

                // A new map per possrep, so possrep tuples do not share their value maps.
                final Map possrepMapVT=new HashMap();

                possrepMapVT.put(
                    NAMES$ATTRIBUTENAMES.POSSREPNAME_I,
                    possrepNameDescriptor.getTypeImplementation().
                    valueFromEscapedExternalRepresentationWithoutException(
                        possrepName,
                        possrepNameDescriptor.getHeading()
                    )
                );

                possrepMapVT.put(
                    POSSREP_COMPONENTS_NAME,
                    new RelationBuffer(componentBodies)
                );

                possrepBodies.add(new TupleBuffer(possrepMapVT,0));
            }

            tupleValueMap.put(
                POSSREPS_NAME,
                new RelationBuffer(possrepBodies)
            );

            // Reached only when every step above succeeded.
            resultBody.add(new TupleBuffer(tupleValueMap,0));

        } catch (NotFoundException e) {
            // ignore
        }

        // Empty for an unknown type, one tuple otherwise.
        return new RelationBuffer(resultBody);
    }

    @Override
    public ValueBuffer executeWithContext(
            final LinkedList argumentList,
            final Transaction context) {
    
        // The lookup needs no transaction, so the context is ignored.
        return executeOperator(argumentList);
    }

    @Override
    public String[] getArgumentTypeNames() {
        return ARGUMENT_TYPE_NAMES;
    }

    @Override
    public LinkedList getComponents() {
        return KEY_DEFINITIONS;
    }

    @Override
    public String getImplementationName() {
        return PREDICATE_TEXT;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {

        // A declaration is requested on each call from the static heading.
        return TypeDeclaration.getTypeDeclaration(RETURN_HEADING, TYPENAMES.RELATION_I);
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
        return false;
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
