package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyReadOnlySet;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Type implementation for a user defined, Java backed type.
 */
public class UserDefinedTypeImplementation extends AbstractJavaBackedTypeImplementation_V0105 {

    private MyReadOnlySet possrepImplementations;
    private UDTPhysicalPossrepImplementation defaultPossrepImplementation;

    /**
     * Deserializable constructor.
     */
    @Deprecated
    public UserDefinedTypeImplementation() {
        // The no-argument constructor exists for externalization; all state is set by
        // readExternal.
        super();
    }

    /**
     * Creates an instance of a UserDefinedTypeImplementation.
     *
     * @param typeName The name of the type.
     * @param defaultPossrep The default physical representation implementation.
     * @param furtherPossreps A MyReadOnlySet of further {@link PossRepImplementation} objects.
     */
    public UserDefinedTypeImplementation(NameIdentifier typeName, UDTPhysicalPossrepImplementation defaultPossrep, MyReadOnlySet furtherPossreps) {
        super(typeName);
        // The caller's set is copied and the default possrep is added to it. This makes
        // possrepImplementations always contain the default, and a duplicate entry collapses into
        // one.
        Set s = new HashSet(furtherPossreps);
        s.add(defaultPossrep);
        possrepImplementations = new MyReadOnlySet(s);
        defaultPossrepImplementation = defaultPossrep;
    }

    /**
     * This is the same as the public constructor, but it also installs the ordering operator.
     */
    protected UserDefinedTypeImplementation(NameIdentifier typeName, UDTPhysicalPossrepImplementation defaultPossrep, MyReadOnlySet furtherPossreps, OperatorImplementation_V0105 orderingOperator) {
        super(typeName);
        Set s = new HashSet(furtherPossreps);
        s.add(defaultPossrep);
        possrepImplementations = new MyReadOnlySet(s);
        defaultPossrepImplementation = defaultPossrep;
        this.setOrderingOperatorImplementation(orderingOperator);
    }

    public final PossRepImplementation getDefaultPossrepImplementation() {
        return defaultPossrepImplementation;
    }

    /**
     * The encoding length is taken from the default possrep only.
     */
    public int getEncodingLength() {
    	return defaultPossrepImplementation.getFixedEncodingLength();
    }

    public final boolean hasVariableLengthEncoding() {
        return defaultPossrepImplementation.hasVariableLengthEncoding();
    }

    public final MyReadOnlySet getPossrepImplementations() {
        return possrepImplementations;
    }

    /**
     * Reads the state of this UserDefinedTypeImplementation from the
     * specified <code>ObjectInput</code>.
     *
     * @param in An <code>ObjectInput</code>.
     * @throws IOException if an exception occurs attempting to read from <code>in</code>.
     */
    public final void readExternal(ObjectInput in) throws IOException {
        // The read order must mirror writeExternal: type name, possrep name, component count, then
        // one name and type-name pair per component.
        setTypeName(MyDataInputStream.getSmallUTFString(in));
        String possrepName = MyDataInputStream.getSmallUTFString(in);
        int size = in.readInt();
        // A LinkedHashMap keeps the components in the order they were written.
        LinkedHashMap componentIdentifierTypeDeclarationsMap = new LinkedHashMap();
        while(size-- > 0) {
            NameIdentifier componentName = NameIdentifier.get(MyDataInputStream.getSmallUTFString(in));
            // The type declaration is rebuilt from its type name alone.
            TypeDeclaration td = TypeDeclaration.getTypeDeclaration(null,NameIdentifier.get(MyDataInputStream.getSmallUTFString(in)));
            componentIdentifierTypeDeclarationsMap.put(componentName, td);
        }
        defaultPossrepImplementation = new UDTPhysicalPossrepImplementation(getTypeName(), possrepName, componentIdentifierTypeDeclarationsMap);
        // Only the default possrep is written, so after a round trip this set holds just that one.
        possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] {defaultPossrepImplementation})));
    }

    /**
     * Sends the data for this UserDefinedTypeImplementation object to the
     * specified <code>ObjectOutput</code> so it can be read on
     * the other side by {@link #readExternal(ObjectInput)}.
     *
     * @param out An <code>ObjectOutput</code>
     * @throws IOException if an exception occurs attempting to write to
     * <code>out</code>.
     */
    public final void writeExternal(ObjectOutput out) throws IOException {
        MyDataOutputStream.writeSmallUTF(getTypeName(), out);
        MyDataOutputStream.writeSmallUTF(defaultPossrepImplementation.getPossrepName(), out);
        // The count is written before the pairs so the reader knows how many pairs follow.
        out.writeInt(defaultPossrepImplementation.getComponentIdentifierTypeDeclarationsMap().size());
        for(Map.Entry e : (Set<Map.Entry>)defaultPossrepImplementation.getComponentIdentifierTypeDeclarationsMap().entrySet()) {
            MyDataOutputStream.writeSmallUTF(((NameIdentifier)e.getKey()).getString(), out);
            MyDataOutputStream.writeSmallUTF(((TypeDeclaration)e.getValue()).getTypeNameIdentifier().getString(), out);
        }
    }
}
