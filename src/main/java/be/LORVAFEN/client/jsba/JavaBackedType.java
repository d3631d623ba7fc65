package be.LORVAFEN.client.jsba;

/**
 * Describes a type by its name, ordered and scalar flags and minimum and maximum size. It serves
 * both the Javabackedtype view and the Typeproperties view from the same fields. Booleans and ints
 * travel as strings: they are formatted with toString on the way out and parsed on the way in.
 * setPreUpdateState snapshots the five values for getPreUpdateState.
 */
public final class JavaBackedType extends AbstractUpdatableDBObject implements
		DBObjectToJavabackedtype, DBObjectToTypeproperties,
		JavabackedtypeToDBObject, TypepropertiesToDBObject {
	private int maximumSize;
	private int minimumSize;
	private String name;
	private boolean ordered;
	private JavaBackedType preUpdateState;
	private boolean scalar;

	/**
	 * Leaves the name null, both flags false and both sizes 0.
	 */
	public JavaBackedType() {
	}

	public JavaBackedType(String name) {
		// The defaults are not ordered, scalar, and a size range of exactly 1 to 1.
		this(name, false, true, 1, 1);
	}

	public JavaBackedType(String name, boolean ordered, boolean scalar,
			int minimumSize, int maximumSize) {
		// The name is stored as given, with no case change.
		this.name = name;
		this.ordered = ordered;
		this.scalar = scalar;
		this.minimumSize = minimumSize;
		this.maximumSize = maximumSize;
	}

	@Override
	public String getJavabackedtypeTypename() {
		return name;
	}

	public final int getMaximumSize() {
		return maximumSize;
	}

	public final int getMinimumSize() {
		return minimumSize;
	}

	public final String getName() {
		return name;
	}

	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateState;
	}

	@Override
	public String getTypepropertiesIsordered() {
		// Gives "true" or "false".
		return Boolean.toString(ordered);
	}

	@Override
	public String getTypepropertiesIsscalar() {
		return Boolean.toString(scalar);
	}

	@Override
	public String getTypepropertiesMaximumsize() {
		return Integer.toString(maximumSize);
	}

	@Override
	public String getTypepropertiesMinimumsize() {
		return Integer.toString(minimumSize);
	}

	@Override
	public String getTypepropertiesTypename() {
		return name;
	}

	public final boolean isOrdered() {
		return ordered;
	}

	public final boolean isScalar() {
		return scalar;
	}

	@Override
	public void setIsorderedFromDB(String value) {
		// Boolean.parseBoolean never throws: any text other than "true", in any case, gives false,
		// so "yes" or "" gives false.
		ordered = Boolean.parseBoolean(value);
	}

	@Override
	public void setIsscalarFromDB(String value) {
		scalar = Boolean.parseBoolean(value);
	}

	public final void setMaximumSize(int maximumSize) {
		this.maximumSize = maximumSize;
	}

	@Override
	public void setMaximumsizeFromDB(String value) {
		maximumSize = Integer.parseInt(value);
	}

	public final void setMinimumSize(int minimumSize) {
		this.minimumSize = minimumSize;
	}

	@Override
	public void setMinimumsizeFromDB(String value) {
		minimumSize = Integer.parseInt(value);
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}

	@Override
	public void setPreUpdateState() {
		// Copies all five fields, so the snapshot stays fixed however this object's setters are
		// called later.
		preUpdateState = new JavaBackedType(name, ordered, scalar, minimumSize,
				maximumSize);
	}

	public final void setScalar(boolean scalar) {
		this.scalar = scalar;
	}

	@Override
	public void setTypenameFromDB(String name) {
		this.name = name;
	}
}
