package be.LORVAFEN.client;

/**
 * Whether a transaction may update the database. There are exactly two modes, so they may be
 * compared with ==.
 */
public final class TransactionMode {
	public static final TransactionMode READONLY = new TransactionMode(true);

	public static final TransactionMode UPDATE = new TransactionMode(false);

	/**
	 * READONLY for true, UPDATE for false.
	 */
	public static TransactionMode getTransactionMode(boolean readOnly) {
		return readOnly ? READONLY : UPDATE;
	}

	private final boolean readOnly;

	/**
	 * The constructor is private, so these two constants are the only instances.
	 */
	private TransactionMode(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public String toString() {
		// The text is the same as the constant names.
		return readOnly ? "READONLY" : "UPDATE";
	}
}
