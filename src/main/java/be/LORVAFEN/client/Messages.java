/*
 * Looks up message text by key from one shared properties instance. If the key is missing, the
 * result is the text stored under Messages.NotFound with the key appended, so a missing "X" gives
 * that text followed by X.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.MyProperties;

import java.util.logging.Logger;

/**
 * A <i>Messages</i> contains localized messages.
 * 
 * <p>To obtain a message, a key is used.
 */
class Messages extends MyProperties
{
	private static final long serialVersionUID = -2125901607074421590L;

	private static Messages instance = new Messages();

	private static Messages getInstance()
	{
		return instance;
	}

	static String getString(String key)
	{
		String result =  getInstance().getProperty(key);
		if (result == null)
		{
			// This check ends the recursive lookup below, which would otherwise call itself
			// without end if the not-found entry is missing too; in that case a severe error is
			// logged and an empty string is used.
			if (key.equals("Messages.NotFound"))
			{
				Logger.getLogger(Messages.class.getName()).severe("Problem with messages ...");
				result = "";
			}
			else
			{
				result = getString("Messages.NotFound") + key;
			}
		}
		return result;
	}

	/**
	 * Prevent instantiation.
	 */
	private Messages()
	{
	}
}
