/*
 * Implements the tuple type as a single possrep named "TUPLE" whose one component, "STRING",
 * yields the tuple's printed text. Parsing splits the external text into attributes, resolves each
 * "type(value)" piece through ServerEngine in a short local transaction, and joins the values and
 * a heading of Components in a Restriction wrapped by a DbmsTupleValue. Printing goes back through
 * that value's owner.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation14;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class DbmsTupleImplementation implements PossRepImplementation14, TypeImplementation {
	/**
	 * Sole instance, built when the class loads; the constructor is private.
	 */
	private static TypeImplementation instance = new DbmsTupleImplementation();
	public static TypeImplementation getInstance() {
		return instance;
	}
	

	private final Map componentNameMap = createComponentNameMap();

	/**
	 * Holds only this object, so the type has one possrep, itself, whose only component is
	 * "STRING".
	 */
	private final Set possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

	/**
	 * Reads possrepImplementations and, through getComponentNameMap, componentNameMap; field
	 * initializers run top to bottom, so this line must stay below both. The result is {"STRING" →
	 * this}.
	 */
	private final Map possrepByComponentName = createPossrepByComponentNameMap();

	private DbmsTupleImplementation() {
		super();
	}

	private Map createComponentNameMap() {
		final HashMap h = new HashMap();
		h.put("STRING", "STRING");
		return new MyReadOnlyMap(h);
	}
	
	private Map createPossrepByComponentNameMap() {
		final HashMap h = new HashMap();
		for (final Iterator i = possrepImplementations.iterator(); i.hasNext();) {
			final PossRepImplementation intervalPossrepImplementation = (PossRepImplementation) i.next();
			for (final Iterator j = intervalPossrepImplementation.getComponentNameMap().keySet().iterator(); j.hasNext();) {
				final String s = (String) j.next();
				h.put(s, intervalPossrepImplementation);
			}
		}
		return new MyReadOnlyMap(h);
	}


	@Override
	public Map getComponentNameMap() {
		return componentNameMap;
	}

	@Override
	public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer possrepComponent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer possrepComponent) {
		try {
			// The component name is not checked, and the buffer must be a DbmsTupleValue; an
			// InvalidValueException from building the string buffer is rethrown unchecked.
			return DbmsStringImplementation.getValueBuffer(((DbmsTupleValue) possrepComponent).getOwner().printValueWithTypeNames());
		} catch (InvalidValueException i) {
			throw new IllegalArgumentException(i);
		}
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getDfltLogicalSize() {
		return 0;
	}


	@Override
	public int getMaxLogicalSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getMinLogicalSize() {
		return 0;
	}

	@Override
	public int getPhysicalSizeFor(int logicalSize) {
		return 0;
	}

	@Override
	public PossRepImplementation getPossrepImplementation(String possrepComponentName) {
		// Only "STRING" is in the map, so any other name ends in the exception below.
		final PossRepImplementation ii = (PossRepImplementation) possrepByComponentName.get(possrepComponentName);
		if (ii == null) {
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"), new String[] {possrepComponentName, getClass().getName()})); //$NON-NLS-1$
		}
		return ii;
	}

	@Override
	public Set getPossrepImplementations() {
		return possrepImplementations;
	}

	@Override
	public String getPossrepName() {
		return "TUPLE";
	}


	@Override
	public ValueBuffer valueFromComponentValues(HashMap components, int logicalSize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(String extValue) throws InvalidValueException {
		IntersectableMap headingMap;
		Set heading;
		// Type lookups need a session; the finally block commits this transaction whether parsing
		// succeeds or throws.
		final SessionState transaction = new LocalTransaction(getClass().getName(), false);
		try {
			headingMap = new IntersectableHashMap();
			heading = new HashSet();
			try {
				final Map m = BracketParser.createMapFromEscapedString(extValue, true);
				for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
					Entry e = (Entry) i.next();
					String au = (String) e.getKey();
					String cv = (String) e.getValue();
					// each attribute value must consist of exactly one "typename(value)" pair
					Map n = BracketParser.createMapFromEscapedString(cv, false);
					if(n.size() != 1) {
						throw new IllegalArgumentException(cv);
					}
					// The single key is looked up as a type name and the value text is parsed by
					// that type, so STRING(...) is parsed by the STRING type.
					Entry f = (Entry) n.entrySet().iterator().next();
					String an = (String) f.getKey();
					String fv = (String) f.getValue();
					AbstractDataType type = ServerEngine.getType(an, transaction);
					headingMap.put(au, type.parseValue(fv));
					Component a;
					// Only scalar types are accepted; a non-scalar one throws after its value was
					// already put in headingMap.
					if(type.isScalar()) {
						if(type.hasVariableLength()) {
							// Variable-length types get a Component sized to the type's maximum.
							a = new Component(ServerEngine.nameRegistry.getName(au), type, type.getMaxSize());
						} else {
							a = new Component(ServerEngine.nameRegistry.getName(au), type);
						}
						heading.add(a);
					} else {
						throw new UnsupportedOperationException();
					}
				}
			} catch (NoClosingBracketException e) {
				throw new IllegalArgumentException(extValue, e);
			} catch (InvalidEscapedCharacterException e) {
				throw new IllegalArgumentException(extValue, e);
			} catch (MissingEscapedCharacterException e) {
				throw new IllegalArgumentException(extValue, e);
			} catch (NoOpeningBracketException e) {
				throw new IllegalArgumentException(extValue, e);
			} catch (DuplicateNameException e) {
				throw new IllegalArgumentException(extValue, e);
			}
			// The return value is computed before the finally block commits.
			return new DbmsTupleValue(new Restriction(headingMap, new KeyIndex(heading)));
		} finally {
			transaction.commit();
		}
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(String extValue, int logicalSize) throws InvalidValueException {
		// The logical size is ignored, in line with the zero sizes reported above.
		return valueFromExternalRepresentation(extValue);
	}

	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer possrepValue) {
		// Casts to DbmsTupleValue and prints the owner's body with type names, escaped here and
		// plain in the next method.
		return ((DbmsTupleValue) possrepValue).getOwner().printEscapedBodyValueWithTypeNames();
	}

	@Override
	public String valueToExternalRepresentation(ValueBuffer possrepValue) {
		return ((DbmsTupleValue) possrepValue).getOwner().printBodyValueWithTypeNames();
	}

}
