package torrerio.util;

/**
 * Simple enumeration over integers.
 */

public interface IntegerEnumeration
{
	public boolean hasMoreElements();
	/**
	 * Returns a primitive int, so no boxing happens per element.
	 */
	public int nextElement();
}
