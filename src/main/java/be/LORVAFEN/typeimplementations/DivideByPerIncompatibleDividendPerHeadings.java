package be.LORVAFEN.typeimplementations;

/**
 * This exception is thrown by the divideby Relational operator when the per relation heading doesn't include the dividend relation heading.
 *
 *
 */
public class DivideByPerIncompatibleDividendPerHeadings extends RelationalAlgebraException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 8986757575907292105L;

	/**
	 * Wraps the underlying cause so the divideby operator can report a heading mismatch.
	 */
	public DivideByPerIncompatibleDividendPerHeadings(Exception e)
	{
		super(e);
	}

}
