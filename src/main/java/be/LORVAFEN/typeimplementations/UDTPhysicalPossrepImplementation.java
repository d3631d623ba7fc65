package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.ByteBufferToValueBufferMapTransformer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MapEntryKeyTransformer;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Class for a physical Possrep of a user defined type: components are directly
 * used
 *
 */
public class UDTPhysicalPossrepImplementation
        implements
        PossRepImplementation_V0105 {

    /**
     * Keys are NameIdentifier and values are TypeDeclaration. The iteration order of the
     * constructor's LinkedHashMap fixes the order of components in the encoding.
     */
    private MyReadOnlyLinkedHashMap componentTypeDeclarations;

    /**
     * Each variable-length component costs a 4-byte length prefix in the encoding.
     */
    private int variableLengthComponentCount = 0;


    private String possrepName;

    /**
     * Leaves possrepName, verbosePrefix and componentTypeDeclarations null and both counters at 0.
     */
    @Deprecated
    public UDTPhysicalPossrepImplementation() {
        super();
    }

    /**
     * Create a new physical possrep with the given verbose prefix, possrep name
     * and component type declarations.
     */
    public UDTPhysicalPossrepImplementation(
            String pVerbosePrefix,
            String pPossrepName,
            LinkedHashMap pComponentTypeDeclarations) {
        super();
        this.verbosePrefix = pVerbosePrefix;

        this.possrepName = pPossrepName;

        // Stored read-only; the parameter map is still iterated below to size the encoding.
        this.componentTypeDeclarations = new MyReadOnlyLinkedHashMap(
                pComponentTypeDeclarations);

        // Loop over all components
        // Detect type
        // If this is not a variable length type, add the components length to the fixed encoding length
        // Else, increase variableLengthComponentCount

        AbstractTypeImplementation_V0105 typeImplementation;

        for (Iterator componentIterator = pComponentTypeDeclarations.entrySet().iterator(); componentIterator
                .hasNext();) {
            final Entry entry = (Entry) componentIterator.next();

            // An unknown component type throws NeededTypeNotFoundException out of the constructor.
            typeImplementation = TypeImplementationsManager
                    .getInstance()
                    .getTypeImplementationWithoutException(
                            NameIdentifier
                                    .get(((TypeDeclaration) (entry.getValue())).getTypeNameIdentifier().getString()));

            // Example: fixed components with encoding lengths 4 and 8 plus one variable-length
            // component give fixedEncodingLength 12 and variableLengthComponentCount 1.
            if (typeImplementation.hasVariableLengthEncoding()) {
                variableLengthComponentCount++;
            } else {
                fixedEncodingLength += typeImplementation.getEncodingLength();
            }
        }

    }

    /**
     * Although this is declared after the constructor, its initialiser runs before the constructor
     * body, so the sum starts at 0.
     */
    private int fixedEncodingLength = 0;

    /**
     * Only the fixed-length components are counted; variable-length data and their 4-byte prefixes
     * are excluded.
     */
    final int getFixedEncodingLength() {
        return fixedEncodingLength;
    }

    public MyReadOnlyLinkedHashMap getComponentIdentifierTypeDeclarationsMap() {
        return componentTypeDeclarations;
    }

    /**
     * Get a new map with as keys the names of the components and as values
     * their declared types.
     */
    @Override
    public final MyReadOnlyMap getComponentNameMap() {
        return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(getComponentTypeDeclarationsMap());
    }

    @Override
    public ReadOnlyMap getComponentTypeDeclarationsMap() {
        return
                MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(
                        getComponentIdentifierTypeDeclarationsMap());
    }

    /**
     * Returns the component value of component <i>pComponentName</i> that
     * belongs to the value in <i>pScalarValueBuffer</i>
     */
    public final ValueBuffer getComponentValue(String pComponentName, ScalarValueBuffer pScalarValueBuffer) {
        return getComponentValue(pComponentName, pScalarValueBuffer, null);
    }

    public final ValueBuffer getComponentValue(String pComponentName, ValueBuffer pValueBuffer) {
        return getComponentValue(pComponentName, pValueBuffer, null);
    }

    /**
     * Decodes every component of the buffer just to return one; pHeading is ignored.
     */
    public ValueBuffer getComponentValue(String pComponentName, ValueBuffer pValueBuffer, Heading pHeading) {
        ByteBuffer byteBuffer = pValueBuffer.getByteBuffer();

        return (ValueBuffer) new ByteBufferToValueBufferMapTransformer(componentTypeDeclarations).transform(byteBuffer).get(NameIdentifier.get(pComponentName));
    }

    public MyReadOnlyMap getComponentValues(ValueBuffer pValueBuffer, Heading pHeading) {
        ByteBuffer byteBuffer = pValueBuffer.getByteBuffer();

        // Same decoding as getIdentifierComponentValues, but with keys turned from NameIdentifier
        // into String.
        return new MyReadOnlyMap(MyHashMap.createMap(new CollectionTransformer(new MapEntryKeyTransformer(NameIdentifierToStringTransformer.getInstance())).transformToSet(new ByteBufferToValueBufferMapTransformer(this.componentTypeDeclarations).transform(
                byteBuffer).entrySet())));
    }

    public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer pValueBuffer, Heading pHeading) {
        ByteBuffer byteBuffer = pValueBuffer.getByteBuffer();


        return new MyReadOnlyMap(new ByteBufferToValueBufferMapTransformer(
                this.componentTypeDeclarations).transform(byteBuffer));
    }

    /**
     * Returns the name of the Possrep
     */
    public final String getPossrepName() {
        return possrepName;
    }

    public final boolean hasVariableLengthEncoding() {
        if (variableLengthComponentCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a new ValueBuffer object with a value that encodes the component
     * values and that has this possrep implementation. May throw a <code>
     *  InvalidValueException</code>
     * if the value is not correct according to the possrep implementation.
     */
    public final ValueBuffer valueFromComponentValues(Map pComponentValues) throws InvalidValueException {
        // The string keys are converted to NameIdentifier before encoding.
        return valueFromIdentifierComponentValues(new StringMapToNameIdentifierMapConverter().transform(
                pComponentValues
        ));
    }

    /**
     * Returns a new value with the given <code>pUnQuotedString</code> text. May
     * throw a <code>
     * InvalidValueException</code> if the value is not correct according
     * to the possrep implementation.
     */
    public ValueBuffer valueFromExternalRepresentation(String pUnQuotedString, Heading pHeading) throws InvalidValueException {
        // Parses a sequence such as "A(x)B(y)". A repeated component name keeps its last value,
        // and an empty string yields an empty map.
        Map lComponentValues = new HashMap();
        NameValueResult nameValueResult;
        String component;

        int currentPosition = 0;

        // Each step resumes at the position the parser reports after the value it just read.
        while (currentPosition < pUnQuotedString.length()) {
            try {
                nameValueResult = BracketParser.getNameValueFromEscaped(pUnQuotedString, currentPosition);
                currentPosition = nameValueResult.getNextParsePos();

                final MyReadOnlyEntry nameValuePair = nameValueResult.getNameValuePair();

                component = (String) nameValuePair.getKey();

                NameIdentifier parsedNameIdentifier = NameIdentifier.get(component);

                /* Check if component exists */
                if (!componentTypeDeclarations.containsKey(parsedNameIdentifier)) {
                    // Names are matched through NameIdentifier.get, and any name not declared in
                    // this possrep rejects the whole value.
                    throw new InvalidValueException(MyMessageFormat.format(
                            Messages.getString("TypeImplementation.UnknownComponent"), //$NON-NLS-1$
                            new String[]{component, possrepName}));
                }

                /* Retrieve TypeDeclaration */

                final TypeDeclaration typeDeclaration = (TypeDeclaration) componentTypeDeclarations.get(parsedNameIdentifier);

                /*
                Retrieve the correct PossrepImplementation and give it the value
                Put the result into the lComponentValues
                */

                AbstractTypeImplementation_V0105 typeImplementation = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(NameIdentifier.get(typeDeclaration.getTypeNameIdentifier().getString()));

                // The component's heading is passed only for non-scalar types; scalar components
                // get null.
                lComponentValues.put(component, typeImplementation.valueFromEscapedExternalRepresentation((String) nameValuePair.getValue(), typeDeclaration.isScalar() ? null : ((NonScalarTypeDeclaration) typeDeclaration).getHeading()));

            } catch (NoClosingBracketException e) {
                // All three escape errors report the whole input and the possrep name, with the
                // parser's exception kept as cause.
                throw new InvalidValueException(MyMessageFormat.format(Messages
                        .getString("TypeImplementation.Value"), //$NON-NLS-1$
                        new String[]{pUnQuotedString, possrepName}), e);
            } catch (InvalidEscapedCharacterException e) {
                throw new InvalidValueException(MyMessageFormat.format(
                        Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
                        new String[]{pUnQuotedString, possrepName}), e);
            } catch (MissingEscapedCharacterException e) {
                throw new InvalidValueException(MyMessageFormat.format(
                        Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
                        new String[]{pUnQuotedString, possrepName}), e);
            }
        }

        // Names are checked above, so a smaller map means some component was not given.
        if (lComponentValues.size() < componentTypeDeclarations.size()) {
            throw new InvalidValueException(MyMessageFormat.format(Messages
                    .getString("TypeImplementation.Value"), //$NON-NLS-1$
                    new String[]{pUnQuotedString, possrepName}));
        }

        // The keys are still Strings here, so this goes through the String-keyed entry point.
        return valueFromComponentValues(lComponentValues);
    }

    @Override
    public ValueBuffer valueFromIdentifierComponentValues(Map componentValues) throws InvalidValueException {
        ByteBuffer byteBuffer = null;

        // Example: variable-length components of 10 and 3 bytes plus a fixed one of 8 bytes need
        // 4*2 + 10 + 3 + 8 = 29 bytes.
        if (this.variableLengthComponentCount > 0) {
            int totalLengthNeeded = 4 * variableLengthComponentCount;

            ValueBuffer componentValueBuffer;
            // First calculate the total length the ByteBuffer has to be;
            // This is the sum of the length of the fixed length types
            // and the length of the data of the variable length types plus the length needed to store those data lengths.

            for (Iterator componentValuesIterator = componentValues.values().iterator(); componentValuesIterator
                    .hasNext();) {
                componentValueBuffer = (ValueBuffer) componentValuesIterator.next();

                totalLengthNeeded += componentValueBuffer.getByteBuffer().limit();
            }

            // Now create a ByteBuffer that big.
            byteBuffer = ByteBuffer.allocate(totalLengthNeeded);
        } else {
            // Without variable-length components the size is exactly the fixed sum. A component
            // buffer longer than its declared encoding length makes put throw
            // BufferOverflowException.
            byteBuffer = ByteBuffer.allocate(this.fixedEncodingLength);
        }

        // Now add the data to the ByteBuffer.
        // Only variable length types store themselves in the ByteBuffer as follows:
        // Length(4 bytes)Data(x bytes)

        AbstractTypeImplementation_V0105 typeImplementation;

        // Layout follows the declaration order: fixed components as raw bytes, variable ones as a
        // 4-byte length followed by the data. The decoder must read the same order.
        for (Iterator componentIterator = componentTypeDeclarations.entrySet().iterator(); componentIterator
                .hasNext();) {
            Entry entry = (Entry) componentIterator.next();

            NameIdentifier key = (NameIdentifier) entry.getKey();

            // Every declared component must be present in componentValues.
            ValueBuffer componentValue = (ValueBuffer) componentValues.get(key);

            ByteBuffer componentByteBuffer = componentValue.getByteBuffer();


            typeImplementation = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(((TypeDeclaration) entry.getValue()).getTypeNameIdentifier());

            /*
            Small optimization: if this is a type that does not have a variable length encoding then it does not has to save the encoding length because it is definitely known
            */
            if (typeImplementation.hasVariableLengthEncoding()) {
                // The prefix records limit(), which equals the number of bytes copied below only
                // if the component buffer's position is 0.
                byteBuffer.putInt(componentByteBuffer.limit());
            }

            // put advances the component buffer's position to its limit, so that buffer has no
            // remaining bytes afterwards.
            byteBuffer.put(componentByteBuffer);
        }

        // The buffer is wrapped without being flipped, so its position stands at its capacity.
        return new ScalarValueBuffer(byteBuffer);
    }

    /**
     * Returns the String representation of the possrep
     */
    public final String valueToEscapedExternalRepresentation(ValueBuffer pValueBuffer, Heading pHeading) {
        // Output is each component as name(value) with no separator between components, in the
        // order the decoded map iterates.
        StringBuilder lBuffer = new StringBuilder();

        for (Iterator lIterator = new ByteBufferToValueBufferMapTransformer(this.componentTypeDeclarations).transform(
                pValueBuffer.getByteBuffer()).entrySet().iterator(); lIterator.hasNext();) {
            Entry entry = (Entry) lIterator.next();

            NameIdentifier key = (NameIdentifier) entry.getKey();

            TypeDeclaration typeDeclaration = (TypeDeclaration) componentTypeDeclarations.get(key);

            // Each component is rendered through its type's default possrep, passing the heading
            // only for non-scalar types.
            lBuffer.append(key.getString())
                    .append("(") //$NON-NLS-1$
                    .append(TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(typeDeclaration.getTypeNameIdentifier()).getDefaultPossrepImplementation().valueToEscapedExternalRepresentation((ValueBuffer) entry.getValue(), typeDeclaration.isScalar() ? null : ((NonScalarTypeDeclaration) typeDeclaration).getHeading()))

                    .append(")"); //$NON-NLS-1$
        }

        return lBuffer.toString();
    }

    private String verbosePrefix;

    public String valueToEscapedExternalRepresentationVerbose(ValueBuffer pValueBuffer, Heading pHeading) {
        // The prefix is prepended verbatim; a null prefix yields the text "null".
        return verbosePrefix + valueToEscapedExternalRepresentation(pValueBuffer, pHeading);
    }

    /**
     * Returns the String representation of the possrep
     */
    public final String valueToExternalRepresentation(ValueBuffer pValueBuffer, Heading pHeading) {
        // Same layout as the escaped form, but each component uses its unescaped external
        // representation.
        StringBuilder lBuffer = new StringBuilder();

        for (Iterator lIterator = new ByteBufferToValueBufferMapTransformer(this.componentTypeDeclarations).transform(
                pValueBuffer.getByteBuffer()).entrySet().iterator(); lIterator.hasNext();) {
            Entry entry = (Entry) lIterator.next();

            NameIdentifier key = (NameIdentifier) entry.getKey();

            TypeDeclaration typeDeclaration = (TypeDeclaration) componentTypeDeclarations.get(key);

            lBuffer.append(key.getString())
                    .append("(") //$NON-NLS-1$
                    .append(TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(typeDeclaration.getTypeNameIdentifier()).getDefaultPossrepImplementation().valueToExternalRepresentation((ValueBuffer) entry.getValue(), typeDeclaration.isScalar() ? null : ((NonScalarTypeDeclaration) typeDeclaration).getHeading()))

                    .append(")"); //$NON-NLS-1$
        }

        return lBuffer.toString();
    }

    public String valueToExternalRepresentationVerbose(ValueBuffer pValueBuffer, Heading pHeading) {
        return verbosePrefix + valueToExternalRepresentation(pValueBuffer, pHeading);
    }

}
