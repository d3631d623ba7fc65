/*
 * Fixed set of six ordering relations between two items; each is a singleton identified by a short
 * code, and equals and hashCode compare only that code. getInverse reverses the direction:
 * replaces and replaced-by swap, must-follow and must-precede swap, while no-preference and
 * skip-both map to themselves.
 */
package be.LORVAFEN.server;

final class Preference {
	
	private static final short CODE_MUST_FOLLOW = 4;

	private static final short CODE_MUST_PRECEDE = 5;

	private static final short CODE_NO_PREFERENCE = 1;

	private static final short CODE_REPLACES = 2;

	private static final short CODE_REPLACED_BY = 3;
	
	private static final short CODE_SKIP_BOTH = 6;
	
	/**
	 * Read at code minus one in toString; the codes run from 1 to 6, so each of the six instances
	 * has an entry.
	 */
	private static final String[] LABELS = 
		new String[] {
		"No preference", //$NON-NLS-1$
		"Replaced by", //$NON-NLS-1$
		"Replaces", //$NON-NLS-1$
		"Must follow", //$NON-NLS-1$
		"Must precede", //$NON-NLS-1$
		"Skip both" //$NON-NLS-1$
		};
	
	static final Preference MUST_FOLLOW = new Preference(CODE_MUST_FOLLOW);
	
	static final Preference MUST_PRECEDE = new Preference(CODE_MUST_PRECEDE);
	
	static final Preference NO_PREFERENCE = new Preference(CODE_NO_PREFERENCE);
	
	static final Preference REPLACES = new Preference(CODE_REPLACES);
	
	static final Preference REPLACED_BY = new Preference(CODE_REPLACED_BY);
	
	static final Preference SKIP_BOTH = new Preference(CODE_SKIP_BOTH);
	
	private short code;
	
	private Preference(short preferenceCode) {
		code = preferenceCode;
	}
	
	/**
	 * The default branch throws ExecutionException, but it is never reached: the constructor is
	 * private and the six constants are the only instances.
	 */
	Preference getInverse() {
		switch (code) {
			default:
				throw new ExecutionException();
			case CODE_REPLACED_BY:
				return REPLACES;
			case CODE_MUST_PRECEDE:
				return MUST_FOLLOW;
			case CODE_NO_PREFERENCE:
				return NO_PREFERENCE;
			case CODE_MUST_FOLLOW:
				return MUST_PRECEDE;
			case CODE_SKIP_BOTH:
				return SKIP_BOTH;
			case CODE_REPLACES:
				return REPLACED_BY;
		}
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof Preference) {
			if (code == ((Preference) other).code) {
				return true;
			}
			
			return false;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return code;
	}
	
	@Override
	public String toString() {
		return LABELS[code - 1];
	}
}
