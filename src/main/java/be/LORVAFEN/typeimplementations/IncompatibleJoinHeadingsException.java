package be.LORVAFEN.typeimplementations;

/**
 * Exception indicating incompatible headings for JOIN expression
 *
 */
public class IncompatibleJoinHeadingsException extends RelationalAlgebraException {
	private static final long serialVersionUID = 3647311536852618492L;

	/**
	 * Wraps the cause, such as the NotFoundException from heading intersection.
	 */
	public IncompatibleJoinHeadingsException(Exception cause) {
		super(cause);
	}
}
