package torrerio.util;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class ParseException extends Exception
{
	public ParseException()
	{
		super();
	}
	/**
	 * @param pMessage the detail message
	 */
	public ParseException(java.lang.String pMessage)
	{
		super(pMessage);
	}
}
