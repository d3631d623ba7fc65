/*
 * Exposes a date value as the DMY possible representation, with three INT components DAY, MONTH
 * and YEAR, and builds date values back from those components. Reading a component goes through
 * DbmsDateImplementation's getters on the value buffer, and DbmsIntImplementation wraps the
 * result. Building goes the other way and always passes year, month and day, in that order, to
 * DbmsDateImplementation.getValueBuffer. Text input is parsed by NmBracketParser into an
 * identifier-keyed map, and its key set is checked against the declared components before
 * conversion. Text output decodes the packed int directly instead of using those getters. The
 * sortDefinition arguments are accepted but no method here uses them.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Keeps no state of its own beyond one field, the component declaration map, which is built once
 * at construction.
 */
final class DbmsDateImplementation_DMY implements PossRepImplementation_V0105 {

    /**
     * Declares the three components by identifier, each of type INT. Its key set is also the exact
     * set of identifiers that valueFromExternalRepresentation demands, so adding a component here
     * changes which inputs parse.
     */
    private final MyReadOnlyMap dayMonthYearComponentTypes = new MyReadOnlyMap(
            MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.DAY_I, TypeDeclaration.INT),
                                new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.MONTH_I, TypeDeclaration.INT),
                                new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.YEAR_I, TypeDeclaration.INT)));

    @Override
    public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
        return this.dayMonthYearComponentTypes;
    }

    @Override
    public MyReadOnlyMap getComponentNameMap() {
        // Derived in two steps: identifier declarations become name-keyed declarations, which then
        // become names. The converter is called again on each invocation.
        return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(this.getComponentTypeDeclarationsMap());
    }

    @Override
    public ReadOnlyMap getComponentTypeDeclarationsMap() {
        return MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(this.getComponentIdentifierTypeDeclarationsMap());
    }

    @Override
    public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer bytes) {
        // Both two-argument overloads forward to the three-argument form with a null sort
        // definition, which that form ignores.
        return this.getComponentValue(componentName, bytes, null);
    }

    @Override
    public ValueBuffer getComponentValue(String componentName, ValueBuffer bytes) {
        return this.getComponentValue(componentName, bytes, null);
    }

    @Override
    public ValueBuffer getComponentValue(String componentName, ValueBuffer bytes, Heading sortDefinition) {
        // Names match case-insensitively, so "day" and "Day" both select DAY. A null name throws
        // NullPointerException from equalsIgnoreCase, and any other unknown name throws
        // IllegalArgumentException carrying that name.
        if (componentName.equalsIgnoreCase("DAY"))
            return DbmsIntImplementation.getValueBuffer(DbmsDateImplementation.getDayOfMonth(bytes));
        if (componentName.equalsIgnoreCase("MONTH"))
            return DbmsIntImplementation.getValueBuffer(DbmsDateImplementation.getMonth(bytes));
        if (componentName.equalsIgnoreCase("YEAR"))
            return DbmsIntImplementation.getValueBuffer(DbmsDateImplementation.getYear(bytes));
        throw new IllegalArgumentException(componentName);
    }

    @Override
    public MyReadOnlyMap getComponentValues(ValueBuffer bytes, Heading sortDefinition) {
        // Keys here are the literal names "DAY", "MONTH" and "YEAR", which
        // valueFromComponentValues reads back. getIdentifierComponentValues builds the same three
        // values keyed by the POSSREPCOMPONENTNAMES identifiers instead.
        return new MyReadOnlyMap(
                MyHashMap.createMap(new MyReadOnlyEntry("DAY", DbmsIntImplementation.getValueBuffer(DbmsDateImplementation
                        .getDayOfMonth(bytes))),
                                    new MyReadOnlyEntry("MONTH", DbmsIntImplementation.getValueBuffer(DbmsDateImplementation
                                            .getMonth(bytes))),
                                    new MyReadOnlyEntry("YEAR", DbmsIntImplementation.getValueBuffer(DbmsDateImplementation
                                            .getYear(bytes)))));
    }

    @Override
    public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer bytes, Heading sortDefinition) {
        return new MyReadOnlyMap(
                MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.DAY_I, DbmsIntImplementation.getValueBuffer(DbmsDateImplementation
                        .getDayOfMonth(bytes))),
                                    new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.MONTH_I, DbmsIntImplementation.getValueBuffer(DbmsDateImplementation
                                            .getMonth(bytes))),
                                    new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.YEAR_I, DbmsIntImplementation.getValueBuffer(DbmsDateImplementation
                                            .getYear(bytes)))));
    }

    @Override
    public String getPossrepName() {
        return "DMY";
    }

    @Override
    public ValueBuffer valueFromComponentValues(Map componentValues) {
        // Reads by the literal names and passes year first, because
        // DbmsDateImplementation.getValueBuffer takes year, month and day in that order, not the
        // day-first order the possrep name suggests.
        return DbmsDateImplementation.getValueBuffer(DbmsIntImplementation.getJavaInt((ValueBuffer) componentValues.get("YEAR")), DbmsIntImplementation
                .getJavaInt((ValueBuffer) componentValues.get("MONTH")),
                                                     DbmsIntImplementation.getJavaInt((ValueBuffer) componentValues.get("DAY")));
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String representation, Heading sortDefinition)
            throws InvalidValueException {
        final Map map;
        try {
            // Parses the text into a map from component identifier to that component's raw string.
            // Each of the five parser exceptions below becomes the same InvalidValueException,
            // with the original kept as cause.
            map = NmBracketParser.createIdentifiersMapFromEscapedString(representation, false);
        }
        catch (final NoClosingBracketException e) {
            throw new InvalidValueException(MyMessageFormat
                    .format(Messages.getString("TypeImplementation.Value"), new String[] { representation, "DATE" }), e); //$NON-NLS-1$//$NON-NLS-2$
        }
        catch (final InvalidEscapedCharacterException e) {
            throw new InvalidValueException(MyMessageFormat
                    .format(Messages.getString("TypeImplementation.Value"), new String[] { representation, "DATE" }), e); //$NON-NLS-1$//$NON-NLS-2$
        }
        catch (final MissingEscapedCharacterException e) {
            throw new InvalidValueException(MyMessageFormat
                    .format(Messages.getString("TypeImplementation.Value"), new String[] { representation, "DATE" }), e); //$NON-NLS-1$//$NON-NLS-2$
        }
        catch (final NoValueCorrespondingToNameException e) {
            throw new InvalidValueException(MyMessageFormat
                    .format(Messages.getString("TypeImplementation.Value"), new String[] { representation, "DATE" }), e); //$NON-NLS-1$//$NON-NLS-2$
        }
        catch (final DuplicateNameException e) {
            throw new InvalidValueException(MyMessageFormat
                    .format(Messages.getString("TypeImplementation.Value"), new String[] { representation, "DATE" }), e); //$NON-NLS-1$//$NON-NLS-2$
        }
        // Requires the exact key set, so a missing component and an extra one are both rejected
        // here, before any number is parsed. The message lists the expected identifiers.
        if (!map.keySet().equals(this.dayMonthYearComponentTypes.keySet()))
            throw new InvalidValueException(
                    MyMessageFormat.format(Messages.getString("TypeImplementation.ComponentMissing"), //$NON-NLS-1$
                            new String[] { this.dayMonthYearComponentTypes.keySet().toString(), "DATE", representation }));
        // Components are read from the identifier-keyed map and passed year first, as in
        // valueFromComponentValues. Range failures surface as InvalidValueException.
        try {
            return DbmsDateImplementation.getValueBuffer(DbmsIntImplementation.getIntegerFromString((String) map.get(POSSREPCOMPONENTNAMES.YEAR_I)),
                                                         DbmsIntImplementation.getIntegerFromString((String) map.get(POSSREPCOMPONENTNAMES.MONTH_I)),
                                                         DbmsIntImplementation.getIntegerFromString((String) map.get(POSSREPCOMPONENTNAMES.DAY_I)));
        }
        catch (final IllegalArgumentException e) {
            // NumberFormatException extends IllegalArgumentException, so one thrown while parsing
            // a component's digits would also be reported here as an invalid DATE value.
            throw new InvalidValueException(MyMessageFormat
                    .format(Messages.getString("TypeImplementation.Value"), new String[] { representation, "DATE" }), e); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    @Override
    public ValueBuffer valueFromIdentifierComponentValues(Map componentValues) {
        // Same conversion as valueFromComponentValues, but keyed by identifiers to match
        // getIdentifierComponentValues.
        return DbmsDateImplementation.getValueBuffer(DbmsIntImplementation.getJavaInt((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES
                .YEAR_I)), DbmsIntImplementation
                                                             .getJavaInt((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.MONTH_I)),
                                                     DbmsIntImplementation.getJavaInt((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES
                                                             .DAY_I)));
    }

    @Override
    public String valueToEscapedExternalRepresentation(ValueBuffer bytes, Heading sortDefinition) {
        // The plain text holds only component names, brackets and integers, so it is reused as the
        // escaped form, with a null sort definition.
        return this.valueToExternalRepresentation(bytes, null);
    }

    @Override
    public String valueToEscapedExternalRepresentationVerbose(ValueBuffer bytes, Heading sortDefinition) {
        // Wraps the escaped form in the type name, for example DATE(DAY(15)MONTH(3)YEAR(2020)).
        return new StringBuilder("DATE").append('(').append(this
                .valueToEscapedExternalRepresentation(bytes, sortDefinition)).append(')').toString(); //$NON-NLS-1$
    }

    @Override
    public String valueToExternalRepresentation(ValueBuffer bytes, Heading sortDefinition) {
        final ByteBuffer byteBuffer = bytes.getByteBuffer();
        // The whole date is packed into one int read from the first four bytes. This relative get
        // advances the position of the buffer returned by getByteBuffer.
        final int packedDate = byteBuffer.getInt();
        // The low five bits, values 0 to 31, hold the day of the month.
        final int day = packedDate & ((1 << 5) - 1);
        // The remaining bits hold a month count equal to year * 12 + (month - 1). For example, an
        // upper part of 24242 with low bits 15 gives month 24242 % 12 + 1 = 3, year 24242 / 12 =
        // 2020 and day 15.
        final int yearMonth = packedDate >> 5;
        final int month = yearMonth % 12 + 1;
        final int year = yearMonth / 12;

        // For the example above this yields DAY(15)MONTH(3)YEAR(2020), with no separators between
        // components and no zero padding.
        return new StringBuilder().append("DAY").append('(').append(day).append(")")
                .append("MONTH").append("(").append(month).append(")").append("YEAR")
                .append("(").append(year).append(")").toString(); //$NON-NLS-1$

    }

    @Override
    public String valueToExternalRepresentationVerbose(ValueBuffer bytes, Heading sortDefinition) {
        // Gives the same text as the escaped verbose form, because the escaped representation
        // delegates to the plain one.
        return new StringBuilder("DATE").append('(').append(this.valueToExternalRepresentation(bytes, sortDefinition))
                                                                    .append(')').toString(); //$NON-NLS-1$
    }
}
