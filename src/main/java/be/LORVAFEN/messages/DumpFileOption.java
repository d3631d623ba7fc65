package be.LORVAFEN.messages;

import be.LORVAFEN.util.NotFoundException;

/**
 * How much a DUMPDB writes: brief or full. Only these two instances exist, so comparing by
 * identity works.
 */
public final class DumpFileOption {
	/**
	 * These values index names, so they must stay 0 and 1 in the same order as names.
	 */
	private final static int STATE_BRIEF = 0, STATE_FULL = 1;
	private final static String[] names = {"BRIEF", "FULL"}; //$NON-NLS-1$ //$NON-NLS-2$

	// singletons
	public final static DumpFileOption brief = new DumpFileOption(STATE_BRIEF), full = new DumpFileOption(STATE_FULL);

	/**
	 * The name is matched case-insensitively, so "full" and "FULL" give the same option.
	 */
	public static DumpFileOption getByName(String name) throws NotFoundException {
		// A null name matches neither entry and ends in NotFoundException.
		if (names[STATE_BRIEF].equalsIgnoreCase(name))
			return brief;
		if (names[STATE_FULL].equalsIgnoreCase(name))
			return full;
		throw new NotFoundException(name);
	}

	private int num;

	/**
	 * Private, so brief and full stay the only instances.
	 */
	private DumpFileOption(int _num) {
		num = _num;
	}

	/**
	 * The name as written in a DUMPDB command's OPTION parameter.
	 */
	public String toString() {
		// num is only ever 0 or 1, so this index is always in range.
		return names[num];
	}
}
