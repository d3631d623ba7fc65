package be.LORVAFEN.typeimplementations;

/**
 * This exception is thrown by the divideby Relational operator when the heading of the divisor don't include the per relation heading.
 *
 *
 */
public class DivideByPerIncompatibleDivisorPerHeadings extends RelationalAlgebraException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 3994620273764086847L;

	/**
	 * Wraps the underlying cause so the divideby operator can report a heading mismatch.
	 */
	public DivideByPerIncompatibleDivisorPerHeadings(Exception e)
	{
		super(e);
	}

}
