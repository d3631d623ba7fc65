/*
 * Implements an upper-case filename scalar stored as a 4-byte length followed by one byte per
 * character. getValueBuffer is the gate for new values: it bounds the length, upper-cases each
 * character and rejects any outside VALID_CHARACTERS. getJavaString reverses that layout. External
 * text is unescaped with BracketParser before reaching the gate and escaped again for escaped
 * output. The object is its own only possrep, FILENAME, with one STRING component.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DbmsFilenameImplementation implements PossRepImplementation, TypeImplementation {

	/**
	 * Only upper-case letters, digits, backslash, slash, dot, colon and underscore; input is
	 * upper-cased before the test.
	 */
	private static final String VALID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\\/.:_";

	private static final int MINLOGICALSIZE = 1;

	private static final int MAXLOGICALSIZE = 250;

	private static int physicalSizeOf(int length) {
		// 32 / 8 = 4 length bytes plus one per character, so a 10-character name takes 14 bytes.
		return Integer.SIZE / Byte.SIZE + length;
	}

	private static final DbmsFilenameImplementation INSTANCE = new DbmsFilenameImplementation();

	public static DbmsFilenameImplementation getInstance() {
		return INSTANCE;
	}

	/**
	 * Rewinds to position 0, so the result does not depend on earlier reads, then copies as many
	 * bytes as the leading int says.
	 */
	public static String getJavaString(ScalarValueBuffer b) {
		final ByteBuffer buffer = b.getByteBuffer();
		buffer.position(0);
		int i = buffer.getInt();
		final byte[] bytes = new byte[i];
		int idx = 0;
		while(i-- > 0) {
			bytes[idx++] = buffer.get();
		}
		return new String(bytes);
	}

	public static ScalarValueBuffer getValueBuffer(String v) {
		// Uses the string's own length as logicalSize, so only the 1..250 bounds limit it.
		return getValueBuffer(v, v.length());
	}
	
	public static ScalarValueBuffer getValueBuffer(String v, int logicalSize) {
		// Checked before anything is written. With logicalSize 32, a 40-character name fails, and
		// the message reports 1, 32 and 40.
		if(v.length() < MINLOGICALSIZE || v.length() > Math.min(MAXLOGICALSIZE, logicalSize)) {
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsNameImplementation.InvalidSize"), new String[] { v, Integer.toString(MINLOGICALSIZE), Integer.toString(Math.min(MAXLOGICALSIZE, logicalSize)), Integer.toString(v.length())}));
		}
		final ByteBuffer buffer = ByteBuffer.allocate(physicalSizeOf(v.length()));
		buffer.putInt(v.length());
		int idx = 0;
		while(idx < v.length()) {
			// c:/tmp/a.txt is stored as C:/TMP/A.TXT; the first invalid character, such as a
			// space, aborts with InvalidToken.
			final char c = Character.toUpperCase(v.charAt(idx++));
			if(VALID_CHARACTERS.indexOf(c) < 0) {
				throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsNameImplementation.InvalidToken"), new Object[] { Character.toString(c), "FILENAME"}));
			} else {
				buffer.put((byte) c);
			}
		}
		return new ScalarValueBuffer(buffer);
	}

	private DbmsFilenameImplementation() {
	}

	/**
	 * Must precede possrepByComponentName, whose initializer reads it together with the possrep
	 * set.
	 */
	private Map componentNameMap = createComponentNameMap();

	private Set possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] {this } )));

	private Map possrepByComponentName = createPossrepMap();

	/**
	 * Resolves STRING to this object, the only possrep.
	 */
	private final Map createPossrepMap() {
		final HashMap map = new HashMap();
		for(Iterator i = possrepImplementations.iterator(); i.hasNext(); ) {
			final PossRepImplementation possrep = (PossRepImplementation)i.next();
			for(Iterator compNames = possrep.getComponentNameMap().keySet().iterator(); compNames.hasNext(); )
				map.put(compNames.next(), possrep);
		}
		return new MyReadOnlyMap(map);
	}

	private MyReadOnlyMap createComponentNameMap() {
		final HashMap map = new HashMap();
		map.put("STRING", "STRING");
		return new MyReadOnlyMap(map);
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getComponentNameMap()
	 */
	public Map getComponentNameMap() {
		return componentNameMap;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getComponentValue(java.lang.String, be.LORVAFEN.typeimplementations.ScalarValueBuffer)
	 */
	public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value) {
		try {
			// componentName is ignored; the stored upper-case text comes back as a STRING value.
			return DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(value));
		} catch (InvalidValueException e) {
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getDefaultPossrepImplementation()
	 */
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getDfltLogicalSize()
	 */
	public int getDfltLogicalSize() {
		return 32;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getMaxLogicalSize()
	 */
	public int getMaxLogicalSize() {
		return MAXLOGICALSIZE;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getMinLogicalSize()
	 */
	public int getMinLogicalSize() {
		return MINLOGICALSIZE;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getPhysicalSizeFor(int)
	 */
	public int getPhysicalSizeFor(int logicalSize) {
		return physicalSizeOf(logicalSize);
	}

	public PossRepImplementation getPossrepImplementation(String componentName) {
		final PossRepImplementation possrep = (PossRepImplementation) possrepByComponentName.get(componentName);
		if(possrep == null) {
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"), new String[] { componentName, getClass().getName() }));
		}
		return possrep;
	}

	public Set getPossrepImplementations() {
		return possrepImplementations;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getPossrepName()
	 */
	public String getPossrepName() {
		return "FILENAME";
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromComponentValues(java.util.HashMap, int)
	 */
	public ValueBuffer valueFromComponentValues(HashMap componentValues, int logicalSize) {
		// Applies the caller's logicalSize as the length cap.
		return getValueBuffer(DbmsStringImplementation.getJavaString((ScalarValueBuffer) componentValues.get("STRING")), logicalSize);
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromExternalRepresentation(java.lang.String)
	 */
	public ValueBuffer valueFromExternalRepresentation(String external) throws InvalidValueException {
		// The cap is the escaped text's length, limited to 250.
		return valueFromExternalRepresentation(external, Math.min(MAXLOGICALSIZE, external.length()));
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromExternalRepresentation(java.lang.String, int)
	 */
	public ValueBuffer valueFromExternalRepresentation(String external, int logicalSize) throws InvalidValueException {
		try {
			// Escapes are resolved first, so the length and character checks see unescaped text;
			// both escape errors become an InvalidEscape InvalidValueException.
			final String unescaped = BracketParser.unMeta(external);
			return getValueBuffer(unescaped, logicalSize);
		} catch (InvalidEscapedCharacterException e) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsStringImplementation.InvalidEscape"), new String[] { external }), e);
		} catch (MissingEscapedCharacterException e) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsStringImplementation.InvalidEscape"), new String[] { external }), e);
		}
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueToEscapedExternalRepresentation(be.LORVAFEN.typeimplementations.ValueBuffer)
	 */
	public String valueToEscapedExternalRepresentation(ValueBuffer value) {
		// Escapes the stored text, while valueToExternalRepresentation returns it as stored.
		return BracketParser.meta(getJavaString((ScalarValueBuffer)value));
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueToExternalRepresentation(be.LORVAFEN.typeimplementations.ValueBuffer)
	 */
	public String valueToExternalRepresentation(ValueBuffer value) {
		return getJavaString((ScalarValueBuffer) value);
	}
}
