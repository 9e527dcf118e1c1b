/*
 * Splits a string into tokens separated by any character from a delimiter set, and also exposes
 * them as an Enumeration. hasMoreTokens and nextToken share the cursor currentPosition and both
 * skip leading delimiters first. countTokens scans a copy of the cursor, so it consumes nothing.
 * When returnTokens is true, delimiters are not skipped, and each delimiter comes back as its own
 * one-character token.
 */
package torrerio.trace;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class StringTokenizer implements Enumeration
{
	private int currentPosition = 0;
	private int maxPosition;
	private String str;
	private String delimiters;
	private boolean retTokens;

	public StringTokenizer(String str)
	{
		// The default delimiters are space, tab, newline and carriage return.
		this( str, " \t\n\r", false );
	}

	public StringTokenizer(String str, String delim)
	{
		this( str, delim, false );
	}

	public
	StringTokenizer(String str, String delim, boolean returnTokens)
	{
		this.str = str;
		maxPosition = str.length();
		delimiters = delim;
		retTokens = returnTokens;
	}

	/**
	 * Example: "a,,b" with delimiter "," counts 2 normally, and 4 (a , , b) when delimiters are
	 * returned.
	 */
	public int countTokens()
	{
		int count = 0;
		int currpos = currentPosition;

		while (currpos < maxPosition)
		{
			while (!retTokens && (currpos < maxPosition) && (delimiters.indexOf(str.charAt(currpos)) >= 0))
			{
				currpos++;
			}
			if (currpos >= maxPosition) {
				break;
			}
			int start = currpos;
			while ((currpos < maxPosition) && (delimiters.indexOf(str.charAt(currpos)) < 0))
			{
				currpos++;
			}
			if (retTokens && (start == currpos) && (delimiters.indexOf(str.charAt(currpos)) >= 0))
			{
				currpos++;
			}
			count++;
		}
		return count;
	}

	public boolean hasMoreElements()
	{
		return hasMoreTokens();
	}

	public boolean hasMoreTokens()
	{
		skipDelimiters();
		if (currentPosition < maxPosition)
			return true;
		else
			return false;
	}

	public Object nextElement()
	{
		return nextToken();
	}

	public String nextToken()
	{
		skipDelimiters();

		if (currentPosition >= maxPosition)
		{
			throw new NoSuchElementException();
		}
		int start = currentPosition;
		while ((currentPosition < maxPosition) && (delimiters.indexOf(str.charAt(currentPosition)) < 0))
		{
			currentPosition++;
		}
		// When delimiters are returned, an empty scan means the cursor sits on a delimiter, which
		// is consumed as a one-character token.
		if (retTokens && (start == currentPosition) && (delimiters.indexOf(str.charAt(currentPosition)) >= 0))
		{
			currentPosition++;
		}
		char[] chars = new char[currentPosition - start];
		str.getChars(start, currentPosition, chars, 0);
		return new String(chars);
	}

	/**
	 * The new delimiter set stays in effect for all later calls, not just this one.
	 */
	public String nextToken(String delim)
	{
		delimiters = delim;
		return nextToken();
	}

	private void skipDelimiters()
	{
		while (!retTokens && (currentPosition < maxPosition) && (delimiters.indexOf(str.charAt(currentPosition)) >= 0))
		{
			currentPosition++;
		}
	}
}
