/*
 * Describes one data type of the server: it ties the type's implementation to its equality,
 * LENGTH, ordering and navigation operators, its possible representations and THE_ component
 * accessors, and turns text into typed values and expression nodes. The constructors build the
 * equality, ordering and length operators. One of the initPossReps family must then fill the
 * possrep maps before parsing, formatting or accessor registration is used. Parsing tries a
 * bracketed component form first and falls back to the default possrep's external representation
 * when no opening bracket is found. registerAll and releaseAll add and remove the type and its
 * operators as a group, in matching order.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.GreaterOrEqualOperatorImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.LessOrEqualOperatorImplementation;
import be.LORVAFEN.typeimplementations.LessThanOperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

abstract class AbstractDataType {

    /**
     * Built in initEquality: BOOLEAN gets a dedicated operator, and every other type gets an
     * ImplementedOperator named EQ(name;name).
     */
    private Operator equalityOperator;

    /**
     * Set only for scalar types whose minimum and maximum logical sizes differ and null otherwise,
     * which is why registerAll and releaseAll repeat that same test.
     */
    private LengthOperator lengthOperator;

    private String name;

    /**
     * Copied from the OrderingDescriptor in initOrdering; it decides whether the comparison
     * operators, cursor and navigation operators are created and registered.
     */
    private boolean ordered = false;

    /**
     * Default possible representation used for external text; it falls back to the first listed
     * possrep, then to a stub.
     */
    private PossRepImplementation possRep;

    /**
     * Component name to component type; it stays null until initPossReps or initPossRepsFor runs,
     * and that null check makes those methods do their work only once.
     */
    private Map componentTypes;

    /**
     * Component name to its THE_ accessor operator; it is null until initPossReps or
     * initPossRepsFor has run, so registerAccessors and releaseAccessors need one of them first.
     */
    private Map componentAccessors;

    /**
     * Navigation descriptor built by initOrdering for ordered types; it carries null navigation
     * implementations when any of them could not be found.
     */
    private OperatorDescriptor cursor;

    // Ordering support; the operators below are only created for ordered types

    private Function orderSpec;

    private LessThanOperator ltOperator;

    private GreaterOrEqualOperator geOperator;

    private LessOrEqualOperator leOperator;

    /**
     * The four navigation operators are set together, and only when all four implementations are
     * found, so registerIndexes and releaseIndexes test firstOperator alone.
     */
    private Operator firstOperator;

    private Operator priorOperator;

    private Operator nextOperator;

    private Operator lastOperator;

    /**
     * Maps component names, not possrep names, to the possrep that declares them; getPossRep
     * uppercases its argument before looking here.
     */
    private IntersectableHashMap possRepByName = new IntersectableHashMap();

    // the implementation backing this type
    private TypeImplementation typeImpl;

    AbstractDataType(String name, TypeImplementation dtype, OperatorImplementation equality,
            OrderingDescriptor od) {
        this.name = name;
        // typeImpl is assigned before initEquality because the choice of equality operator reads
        // its logical sizes.
        typeImpl = dtype;
        initEquality(equality);
        initOrdering(od);
        initOperators();
    }

    // For types that implement TypeImplementation themselves
    AbstractDataType(String name, OrderingDescriptor od) {
        this.name = name;
        // The subclass must itself implement TypeImplementation or this cast throws
        // ClassCastException; equality then falls back to the size-based default.
        typeImpl = (TypeImplementation) this;
        initEquality((OperatorImplementation) null);
        initOrdering(od);
        initOperators();
    }

    /**
     * Fallback node builder for a value given without a recognised component name. At most one
     * component is allowed, and the whole escaped string becomes that component's value, e.g.
     * components {V} and input abc give {V=abc}. With no components the map stays empty, and with
     * more than one, error 430 is raised.
     */
    private ExpressionNode createNodeFromMap(String escapedstr, String literal, Scope s,
            IntersectableHashMap atoms, InternerMM interner, Transaction t, boolean relvar,
            Map namedcomponents) {
        Map amap = new HashMap();
        if (namedcomponents.size() > 1) {
            throw new DbmsRuntimeException(430l, new String[] {escapedstr, name });
        }
        if (namedcomponents.size() > 0) {
            amap.put(namedcomponents.keySet().iterator().next(), escapedstr);
        }
        return new ComponentExpression(amap, literal, this, possRep, s, t, atoms, interner, relvar);
    }

    private void initEquality(OperatorImplementation equality) {
        // Operator name has the form EQ(T;T), e.g. EQ(INTEGER;INTEGER) for a type named INTEGER.
        String s = new StringBuilder("EQ(").append(name).append(";").append(name).append(")").toString();
        if (name.equalsIgnoreCase("BOOLEAN")) {
            equalityOperator = BooleanEqualsOperator.getInstance(this);
        } else {
            if (equality == null) {
                // Without a supplied implementation, variable-length types get a length-aware
                // comparison and fixed-length ones a plain scalar comparison.
                if (typeImpl.getMinLogicalSize() != typeImpl.getMaxLogicalSize()) {
                    equalityOperator = new ImplementedOperator(s,
                            new ScalarEqualityOperatorImplementationForVariableLengthTypes(this));
                } else {
                    equalityOperator = new ImplementedOperator(s, new ScalarEqualityOperatorImplementation(
                            name));
                }
            } else {
                equalityOperator = new ImplementedOperator(s, equality);
            }
        }
    }

    /**
     * LENGTH(T) exists only for variable-length scalars; ordered types also get their LT, GE and
     * LE operators here.
     */
    private final void initOperators() {
        if (isScalar() && hasVariableLength()) {
            String s = new StringBuilder("LENGTH(").append(name).append(")").toString();
            lengthOperator = new LengthOperator(s, new LengthOperatorImplementation(name));
        }
        if (ordered) {
            createOrderOperators();
        }
    }

    /**
     * LT and LE each wrap the order specification's implementation, while GE is derived from the
     * LT implementation; the names follow LT(T;T), GE(T;T) and LE(T;T).
     */
    private void createOrderOperators() {
        LessThanOperatorImplementation lt = new LessThanOperatorImplementation(orderSpec
                .getOrderImplementation());
        ltOperator = new LessThanOperator(new StringBuilder("LT(").append(name).append(";").append(name)
                .append(")").toString(), lt);
        geOperator = new GreaterOrEqualOperator(new StringBuilder("GE(").append(name).append(";").append(
                name).append(")").toString(), new GreaterOrEqualOperatorImplementation(lt));
        leOperator = new LessOrEqualOperator(new StringBuilder("LE(").append(name).append(";").append(name)
                .append(")").toString(), new LessOrEqualOperatorImplementation(orderSpec
                .getOrderImplementation()));
    }

    /**
     * Parses each field text with its component type at that type's maximum size, then lets the
     * possrep assemble the value within maxLength; field names are expected to be keys of
     * components.
     */
    private TypedValue buildComponentValue(PossRepImplementation repImpl, HashMap parsedmap,
            int maxLength, Map components) throws InvalidValueException {
        HashMap hashMap = new HashMap();
        for (Iterator i = parsedmap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String fieldName = (String) entry.getKey();
            AbstractDataType atype = (AbstractDataType) components.get(fieldName);
            String fieldValue = (String) entry.getValue();
            hashMap.put(fieldName, atype.parseValue(fieldValue).getBuffer());
        }
        return new TypedValue(this, repImpl.valueFromComponentValues(hashMap, maxLength));
    }

    /**
     * Returns a view limited to the value's physical bytes. Variable-length scalars begin with an
     * int logical length, so the code reads it, rewinds so the view still starts at that prefix,
     * and limits the view to the physical size for that length. Fixed-length scalars use the
     * physical size of the minimum size, and relation and tuple buffers come back unchanged.
     */
    final ValueBuffer sliceValue(ValueBuffer v) {
        if (isScalar()) {
            ByteBuffer b = ((ScalarValueBuffer) v).getByteBuffer();
            if (hasVariableLength()) {
                int length = b.getInt();
                b.rewind();
                return new ScalarValueBuffer((ByteBuffer) b.slice().limit(getPhysicalSize(length)));
            }
            return new ScalarValueBuffer((ByteBuffer) b.slice().limit(getPhysicalSize(getMinSize())));
        }
        return v;
    }

    /**
     * An identical type resolves to itself, and a ConstrainedTypeWrapper is asked to coerce to
     * this type; any other type raises NotFoundException.
     */
    final AbstractDataType resolveType(AbstractDataType atype) throws NotFoundException {
        if (atype == this) {
            return this;
        }
        if (atype instanceof ConstrainedTypeWrapper) {
            return atype.coerceTo(this);
        }
        throw new NotFoundException();
    }

    final boolean isNamed(String otherName) {
        // Name comparison ignores case here, unlike isScalar and createNode, which compare
        // exactly.
        return name.equalsIgnoreCase(otherName);
    }

    final String toExternalString(TypedValue v) {
        return formatValue(v.getBuffer());
    }

    /**
     * Wraps the default possrep's external text in the type name, e.g. type P and external text 3
     * give P(3).
     */
    final String formatValue(ValueBuffer v) {
        return new StringBuilder(String.valueOf(getName())).append('(').append(
                possRep.valueToExternalRepresentation(v)).append(')').toString();
    }

    final int getDefaultSize() {
        return typeImpl.getDfltLogicalSize();
    }

    final PossRepImplementation getPossRep() {
        return possRep;
    }

    final Operator getEqualityOperator() {
        return equalityOperator;
    }

    final OperatorDescriptor getCursor() {
        return cursor;
    }

    final int getMaxSize() {
        return typeImpl.getMaxLogicalSize();
    }

    final int getMinSize() {
        return typeImpl.getMinLogicalSize();
    }

    final String getName() {
        return name;
    }

    /**
     * Callers must check isOrdered first, because an unordered type raises ServerAbortException
     * instead of returning null.
     */
    final Function getOrderSpec() throws ServerAbortException {
        if (ordered) {
            return orderSpec;
        }
        throw new ServerAbortException();
    }

    final int getPhysicalSize(int logicalSize) {
        return typeImpl.getPhysicalSizeFor(logicalSize);
    }

    /**
     * The map's keys are component names, so repname is matched against those after uppercasing.
     */
    final PossRepImplementation getPossRep(String repname) throws NotFoundException {
        String s = repname.toUpperCase();
        if (possRepByName.containsKey(s)) {
            return (PossRepImplementation) possRepByName.get(s);
        }
        throw new NotFoundException();
    }

    abstract String getTypeKind();

    /**
     * Picks whichever side declares a component named after the other type, testing this first and
     * then atype; if neither does, NotFoundException is raised.
     */
    final AbstractDataType unifyWith(AbstractDataType atype) throws NotFoundException {
        if (hasComponent(atype.getName())) {
            return this;
        }
        if (atype.hasComponent(name)) {
            return atype;
        }
        throw new NotFoundException();
    }

    abstract AbstractDataType coerceTo(AbstractDataType atype) throws NotFoundException;

    final TypeImplementation getTypeImplementation() {
        return typeImpl;
    }

    /**
     * Builds an expression node from an escaped literal. For scalars, the first name in
     * escapedcomponentstr picks the possrep, and the parsed keys must equal its component set; for
     * an OperatorDescriptor they may instead lack exactly one component, provided END is not among
     * the keys. RELATION needs exactly a HEADING and a BODY entry in escapedstr, and TUPLE raises
     * UnsupportedOperationException.
     */
    final ExpressionNode createNode(String escapedstr, String escapedcomponentstr, String literal,
            Scope s, IntersectableHashMap atoms, InternerMM interner, Transaction trans, boolean relvar) {
        if (isScalar()) {
            try {
                // Only the first name-value pair is read here; its interned name selects the
                // possrep through getPossRep.
                String possRepName = interner
                        .getName(BracketParser.getNameAndMandatoryValueFromEscaped(escapedcomponentstr, 0)
                                .getNameValuePair().getName());
                Map amap;
                try {
                    try {
                        amap = BracketParser.createMapFromEscapedString(escapedcomponentstr, true);
                        PossRepImplementation ppr = getPossRep(possRepName);
                        Set components = ppr.getComponentNameMap().keySet();
                        // Example: with possrep components {BEGIN, END}, a descriptor type passes
                        // with keys {BEGIN} because END is the one left out, while keys {END} fail
                        // with error 437.
                        if (amap.keySet().equals(components)
                                || (this instanceof OperatorDescriptor && amap.keySet().size() == components
                                        .size() - 1 && !amap.keySet().contains("END"))) {
                            // Atoms are collected into a fresh map and merged into the caller's
                            // map only when the node produced some.
                            IntersectableHashMap newAtoms = new IntersectableHashMap();
                            ComponentExpression node = new ComponentExpression(amap, literal, this, ppr, s,
                                    trans, newAtoms, interner, relvar);
                            if (newAtoms.size() > 0) {
                                atoms.putAll(newAtoms);
                            }
                            return node;
                        }
                        throw new DbmsRuntimeException(437l, new Object[] { escapedcomponentstr, this,
                                components });
                    } catch (DuplicateNameException e) {
                        throw new DbmsRuntimeException(255l, new String[] { escapedcomponentstr, getName(),
                                e.getMessage() });
                    } catch (NoClosingBracketException e) {
                        throw new DbmsRuntimeException(255l, new String[] { escapedcomponentstr, getName(),
                                e.getMessage() });
                    } catch (InvalidEscapedCharacterException e) {
                        throw new DbmsRuntimeException(255l, new String[] { escapedcomponentstr, getName(),
                                e.getMessage() });
                    } catch (MissingEscapedCharacterException e) {
                        throw new DbmsRuntimeException(255l, new String[] { escapedcomponentstr, getName(),
                                e.getMessage() });
                    } catch (NoOpeningBracketException e) {
                        throw new DbmsRuntimeException(255l, new String[] { escapedcomponentstr, getName(),
                                e.getMessage() });
                    }
                } catch (NotFoundException e) {
                    return createNodeFromMap(escapedcomponentstr, literal, s, atoms, interner, trans,
                            relvar, possRep.getComponentNameMap());
                }
            } catch (NoOpeningBracketException e) {
                if ("STRING".equals(name)) {
                    return new ComponentExpression(escapedcomponentstr, new String(literal), this);
                }
                return createNodeFromMap(escapedcomponentstr, literal, s, atoms, interner, trans, relvar,
                        possRep.getComponentNameMap());
            } catch (NoClosingBracketException e) {
                throw new DbmsRuntimeException(300l, new String[] { escapedcomponentstr }, e);
            } catch (InvalidEscapedCharacterException e) {
                throw new DbmsRuntimeException(300l, new String[] { escapedcomponentstr }, e);
            } catch (MissingEscapedCharacterException e) {
                throw new DbmsRuntimeException(300l, new String[] { escapedcomponentstr }, e);
            }
        }
        if (name.equals("RELATION")) {
            Map map;
            try {
                map = BracketParser.createMapFromEscapedString(escapedstr, false);
            } catch (NoClosingBracketException e) {
                throw new DbmsRuntimeException(426l, new String[] { escapedstr });
            } catch (InvalidEscapedCharacterException e) {
                throw new DbmsRuntimeException(426l, new String[] { escapedstr });
            } catch (MissingEscapedCharacterException e) {
                throw new DbmsRuntimeException(426l, new String[] { escapedstr });
            } catch (NoOpeningBracketException e) {
                throw new DbmsRuntimeException(426l, new String[] { escapedstr });
            } catch (DuplicateNameException e) {
                throw new DbmsRuntimeException(426l, new String[] { escapedstr });
            }
            // The map must hold exactly the two entries BODY and HEADING; anything else raises
            // error 427.
            if (map.size() == 2 && map.containsKey("BODY") && map.containsKey("HEADING")) {
                Heading2 h = Heading2.parse((String) map.get("HEADING"), trans, relvar);
                return new RelationExpression(h, (String) map.get("BODY"), literal, trans, atoms, interner,
                        s, relvar);
            }
            throw new DbmsRuntimeException(427l, new String[] { escapedstr });
        }

        throw new UnsupportedOperationException();
    }

    /**
     * Hashes the value bytes after the 4-byte length prefix: getInt moves the position past the
     * prefix, so the slice starts at the data and is limited to the physical size minus those 4
     * bytes. Example: if getPhysicalSize(length) is 12, the hash covers 8 bytes.
     * ByteBuffer.hashCode depends only on the remaining content, so equal bytes give equal hashes.
     */
    final int hashValue(ValueBuffer entryLocation) {
        ScalarValueBuffer ssv = (ScalarValueBuffer) entryLocation;
        ByteBuffer b = ssv.getByteBuffer();
        int length = b.getInt();
        int len = getPhysicalSize(length) - 4;
        b = (ByteBuffer) b.slice().limit(len);
        return b.hashCode();
    }

    abstract boolean hasComponent(String subname);

    final boolean isOrdered() {
        return ordered;
    }

    /**
     * Any type not named exactly RELATION or TUPLE counts as scalar.
     */
    final boolean isScalar() {
        return !getName().equals("RELATION") && !getName().equals("TUPLE");
    }

    final boolean hasVariableLength() {
        if (typeImpl.getMinLogicalSize() != typeImpl.getMaxLogicalSize()) {
            return true;
        }
        return false;
    }

    final TypedValue parseValue(String s) throws InvalidValueException {
        return parseEscapedValue(s, getMaxSize());
    }

    final TypedValue parseSizedValue(String s, int len) throws InvalidValueException {
        // The size range is inclusive: with min 1 and max 10, len 0 or 11 raises error 296, and 1
        // to 10 are accepted.
        if (len < getMinSize() || len > getMaxSize()) {
            throw new DbmsRuntimeException(296l, new String[] { Integer.toString(len), name,
                    Integer.toString(getMinSize()), Integer.toString(getMaxSize()) });
        }
        return parseEscapedValue(s, len);
    }

    /**
     * Tries the bracketed component form first; text with no opening bracket, or yielding no
     * pairs, is read as the default possrep's external representation. The first key of a HashMap
     * comes in no defined order, so with several components any one of them may select the
     * possrep. All keys must still match that possrep's component names unless this is an
     * OperatorDescriptor.
     */
    final TypedValue parseEscapedValue(String s, int desiredSize) throws InvalidValueException {
        try {
            HashMap t = BracketParser.createMapWithMandatoryValuesFromEscaped(s);
            if (t.size() > 0) {
                Set s2 = t.keySet();
                String componentName = (String) s2.iterator().next();
                if (possRepByName.containsKey(componentName)) {
                    PossRepImplementation possrep = (PossRepImplementation) possRepByName
                            .get(componentName);
                    Set names = possrep.getComponentNameMap().keySet();
                    if (this instanceof OperatorDescriptor || s2.equals(names)) {
                        return buildComponentValue(possrep, t, desiredSize, componentTypes);
                    }
                    throw new InvalidValueException(MyMessageFormat.format(Messages
                            .getString("Type.NonMatchingComponentNames"), new Object[] { s2, s, names,
                            possrep.getPossrepName(), name }));
                }
                throw new InvalidValueException(MyMessageFormat.format(Messages
                        .getString("Type.InvalidComponentName"), new String[] { name, componentName }));
            }
            return parseExternal(s, desiredSize);
        } catch (NoOpeningBracketException e) {
            return parseExternal(s, desiredSize);
        } catch (DuplicateNameException e) {
            throw new InvalidValueException(MyMessageFormat.format(Messages
                    .getString("Type.InvalidValueForAnyPossrep"), new String[] { s, name }), e);
        } catch (NoClosingBracketException e) {
            throw new InvalidValueException(MyMessageFormat.format(Messages
                    .getString("Type.InvalidValueForAnyPossrep"), new String[] { s, name }), e);
        } catch (InvalidEscapedCharacterException e) {
            throw new InvalidValueException(MyMessageFormat.format(Messages
                    .getString("Type.InvalidValueForAnyPossrep"), new String[] { s, name }), e);
        } catch (MissingEscapedCharacterException e) {
            throw new InvalidValueException(MyMessageFormat.format(Messages
                    .getString("Type.InvalidValueForAnyPossrep"), new String[] { s, name }), e);
        }
    }

    final TypedValue parseExternalValue(String extval) throws InvalidValueException {
        return parseExternal(extval, getMaxSize());
    }

    final TypedValue parseSizedExternal(String extval, int desiredSize) throws InvalidValueException {
        if (desiredSize < getMinSize() || desiredSize > getMaxSize()) {
            throw new DbmsRuntimeException(296l, new String[] { Integer.toString(desiredSize), name,
                    Integer.toString(getMinSize()), Integer.toString(getMaxSize()) });
        }
        return parseExternal(extval, desiredSize);
    }

    final TypedValue parseExternal(String extval, int desiredSize) throws InvalidValueException {
        return new TypedValue(this, possRep.valueFromExternalRepresentation(extval, desiredSize));
    }

    final String toEscapedExternal(ValueBuffer b) {
        return possRep.valueToEscapedExternalRepresentation(b);
    }

    final String toExternalRepresentation(TypedValue v) {
        return toExternalRepresentationOf(v.getBuffer());
    }

    final String toExternalRepresentationOf(ValueBuffer b) {
        return possRep.valueToExternalRepresentation(b);
    }

    /**
     * Registration order is the order spec, LT, LE and GE, then the cursor's members followed by
     * finish, then the navigation operators if they exist; releaseIndexes follows the same order.
     */
    void registerIndexes(ActionContext ac) {
        if (isOrdered()) {
            ac.register(orderSpec);
            ac.register(ltOperator);
            ac.register(leOperator);
            ac.register(geOperator);
            cursor.registerAll(ac);
            cursor.finish();
            if (firstOperator != null) {
                ac.register(firstOperator);
                ac.register(priorOperator);
                ac.register(nextOperator);
                ac.register(lastOperator);
            }
        }
    }

    void releaseIndexes() {
        if (isOrdered()) {
            ServerEngine.release(orderSpec);
            ServerEngine.release(ltOperator);
            ServerEngine.release(leOperator);
            ServerEngine.release(geOperator);
            cursor.releaseAll();
            cursor.finish();
            if (firstOperator != null) {
                ServerEngine.release(firstOperator);
                ServerEngine.release(priorOperator);
                ServerEngine.release(nextOperator);
                ServerEngine.release(lastOperator);
            }
        }
    }

    /**
     * Requires initPossReps or initPossRepsFor to have run, since componentAccessors is null
     * before that.
     */
    void registerAccessors(ActionContext ac) {
        for (Iterator i = componentAccessors.values().iterator(); i.hasNext();) {
            ac.register((Operator) i.next());
        }
        if (isOrdered()) {
            cursor.registerAccessors(ac);
        }
    }

    final void releaseAccessors() {
        for (Iterator i = componentAccessors.values().iterator(); i.hasNext();) {
            ServerEngine.release((Operator) i.next());
        }
        if (isOrdered()) {
            cursor.releaseAccessors();
        }
    }

    void registerAll(ActionContext ac) {
        // The type itself is registered before its operators; the LENGTH test matches the one in
        // initOperators, because lengthOperator is null otherwise.
        ac.registerType(this);
        ac.register(equalityOperator);
        if (isScalar() && hasVariableLength()) {
            ac.register(lengthOperator);
        }
        registerIndexes(ac);
    }

    final void releaseAll() {
        ServerEngine.release(this);
        ServerEngine.release(equalityOperator);
        if (isScalar() && hasVariableLength()) {
            ServerEngine.release(lengthOperator);
        }
        releaseIndexes();
    }

    /**
     * Looks up all four navigation implementations before creating any operator; for a type T they
     * are named NEXTT(T), PRIORT(T), FIRSTT() and LASTT(). If one is missing, the cursor is built
     * with nulls, the exception is rethrown and then swallowed below, and the navigation operators
     * stay null. The comparison operators are built either way.
     */
    void initOrdering(OrderingDescriptor od) {
        ordered = od.isOrdered();
        orderSpec = od.getOrderSpec();
        if (ordered) {
            try {
                OperatorImplementation nexte;
                OperatorImplementation prioe;
                OperatorImplementation fste;
                OperatorImplementation laste;
                String namestr = getName();
                try {
                    nexte = OperatorRegistry.lookup(new StringBuilder("NEXT").append(namestr).append("(")
                            .append(namestr).append(")").toString());
                    prioe = OperatorRegistry.lookup(new StringBuilder("PRIOR").append(namestr).append("(")
                            .append(namestr).append(")").toString());
                    fste = OperatorRegistry.lookup(new StringBuilder("FIRST").append(namestr).append("()")
                            .toString());
                    laste = OperatorRegistry.lookup(new StringBuilder("LAST").append(namestr).append("()")
                            .toString());
                } catch (NotFoundException e) {
                    cursor = new OperatorDescriptor(this, orderSpec, null, null, null, null);
                    throw e;
                }
                nextOperator = new Operator(new StringBuilder("NEXT").append(namestr).append("(").append(
                        namestr).append(")").toString(), nexte, this);
                priorOperator = new Operator(new StringBuilder("PRIOR").append(namestr).append("(").append(
                        namestr).append(")").toString(), prioe, this);
                firstOperator = new Operator(new StringBuilder("FIRST").append(namestr).append("()")
                        .toString(), fste, this);
                lastOperator = new Operator(new StringBuilder("LAST").append(namestr).append("()")
                        .toString(), laste, this);
                cursor = new OperatorDescriptor(this, orderSpec, nexte, prioe, fste, laste);
            } catch (NotFoundException e) {
                // no navigation operators registered; cursor was set up without them
            }
            createOrderOperators();
        }
    }

    /**
     * Does its work once, guarded by componentTypes being null. The default possrep wins, else the
     * first listed one. Each component of every possrep gets an entry in possRepByName, a type
     * resolved by name within trans, and a THE_comp(T) accessor, e.g. THE_X(POINT). A later
     * possrep reusing a component name replaces the earlier entries, and with no possreps at all a
     * stub possrep is used.
     */
    final void initPossReps(Transaction trans) {
        if (componentTypes == null) {
            componentTypes = new TreeMap();
            componentAccessors = new TreeMap();
            possRep = typeImpl.getDefaultPossrepImplementation();
            for (Iterator it = typeImpl.getPossrepImplementations().iterator(); it.hasNext();) {
                PossRepImplementation possRep2 = (PossRepImplementation) it.next();
                if (possRep == null) {
                    possRep = possRep2;
                }
                for (Iterator i = possRep2.getComponentNameMap().entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    String comp = (String) e.getKey();
                    possRepByName.put(comp, possRep2);
                    AbstractDataType atype = ServerEngine
                            .lookupType((String) e.getValue(), trans);
                    componentTypes.put(comp, atype);
                    PossRepOperator accessor = new PossRepOperator(possRep2, new StringBuilder("THE_")
                            .append(comp).append("(").append(name).append(")").toString(), comp, atype, name);
                    componentAccessors.put(comp, accessor);
                }
            }
            if (possRep == null) {
                possRep = new StubPossRepImplementation(this);
            }
        }
    }

    /**
     * Same as initPossReps, except every component is given atype instead of a type looked up by
     * name.
     */
    final void initPossRepsFor(AbstractDataType atype) {
        if (componentTypes == null) {
            componentTypes = new TreeMap();
            componentAccessors = new TreeMap();
            possRep = typeImpl.getDefaultPossrepImplementation();
            for (Iterator it = typeImpl.getPossrepImplementations().iterator(); it.hasNext();) {
                PossRepImplementation possRep2 = (PossRepImplementation) it.next();
                if (possRep == null) {
                    possRep = possRep2;
                }
                for (Iterator i = possRep2.getComponentNameMap().entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    String comp = (String) e.getKey();
                    possRepByName.put(comp, possRep2);
                    componentTypes.put(comp, atype);
                    PossRepOperator accessor = new PossRepOperator(possRep2, new StringBuilder("THE_")
                            .append(comp).append("(").append(name).append(")").toString(), comp, atype, name);
                    componentAccessors.put(comp, accessor);
                }
            }
            if (possRep == null) {
                possRep = new StubPossRepImplementation(this);
            }
        }
    }

    /**
     * Sets the default possrep and maps only the components of the other possreps, so the
     * default's own component names are not added; there is no componentTypes guard here.
     */
    final void initDefaultPossRep(Transaction trans) {
        possRep = typeImpl.getDefaultPossrepImplementation();
        for (Iterator it = typeImpl.getPossrepImplementations().iterator(); it.hasNext();) {
            PossRepImplementation ppr = (PossRepImplementation) it.next();
            if (ppr != possRep) {
                for (Iterator i = ppr.getComponentNameMap().keySet().iterator(); i.hasNext();) {
                    possRepByName.put((String) i.next(), ppr);
                }
            }
        }
    }

    /**
     * Maps only the default possrep's component names, and only while componentTypes is still
     * null.
     */
    final void initDefaultKeys(Transaction trans) {
        if (componentTypes == null) {
            possRep = typeImpl.getDefaultPossrepImplementation();
            for (Iterator i = possRep.getComponentNameMap().keySet().iterator(); i.hasNext();) {
                possRepByName.put((String) i.next(), possRep);
            }
        }
    }

    @Override
    public final String toString() {
        return name;
    }
}
