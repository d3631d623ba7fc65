/*
 * Fixed IN and OUT constants; the private constructor allows no other instances, so the two can be
 * compared by reference.
 */
package be.RENROVEX.PresentationLayer;

final class InOutMode {
	private static final int _IN=1;
	private static final int _OUT=0;
	/**
	 * Indexed by mode, so _OUT=0 gives "OUT" and _IN=1 gives "IN".
	 */
	private static final String[] modes={"OUT","IN"}; //$NON-NLS-1$ //$NON-NLS-2$
	final static InOutMode IN=new InOutMode(_IN);
	final static InOutMode OUT=new InOutMode(_OUT);
	private int mode;
	
	private InOutMode(int mode) {
		this.mode=mode;
	}
	
	@Override
	public String toString() {
		return modes[mode];
	}
}
