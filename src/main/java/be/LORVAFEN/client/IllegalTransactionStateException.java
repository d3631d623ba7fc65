package be.LORVAFEN.client;

/**
 * Thrown when a transaction handle is used after it was ended or after its connection was lost.
 */
public class IllegalTransactionStateException extends IllegalStateException {
	/**
	 * Kept fixed so serialized instances stay compatible between builds.
	 */
	private static final long serialVersionUID = -4470981227331953561L;

	public IllegalTransactionStateException() {
		super();
	}
}
