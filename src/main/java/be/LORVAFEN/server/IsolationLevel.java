package be.LORVAFEN.server;

/**
 * @brief contains an enumeration of all possible isolation levels
 * @invar | code==1 || code==2
 */
final class IsolationLevel 
 {
	/**
	 * The code is also the 1-based position of the level's name
	 */
	private IsolationLevel(int code)
	{
		this.code=code;
		
	}
	/**
	 * Only these two instances exist; equality and hashing both use the code.
	 */
	final static IsolationLevel 
	CATALOG=new IsolationLevel(1),
	DATA=new IsolationLevel(2);
	private int code;
	
	private String[] names=new String[]{"Catalog","Data"};
	@Override
	public boolean equals(Object other)
	{
		if(other instanceof IsolationLevel && code==((IsolationLevel)other).code){
			return true;
		}
		return false;
	}
	@Override
	public int hashCode()
	{
	    return code;
	}
	@Override
	public String toString()
	{
		// code - 1 indexes names, so code must be 1 or 2.
		return names[code-1];
	}
}
