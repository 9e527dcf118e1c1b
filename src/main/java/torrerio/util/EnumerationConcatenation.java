/*
 * Yields every element of the first enumeration, then every element of the second, switching once
 * the first is exhausted.
 */
package torrerio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Concatenates two enumerations.
 * 
 */
public class EnumerationConcatenation
	implements Enumeration
{
	Enumeration _first;
	Enumeration _second;
	Enumeration _current;
	public EnumerationConcatenation(Enumeration first, Enumeration second)
	{
		_first = first;
		_second = second;
		_current = first;
	}
	public boolean hasMoreElements()
	{
		boolean result = false;

		result = _current.hasMoreElements();
		// The switch happens only once; after moving to the second, its answer is returned as is.
		if (!result && _current == _first)
		{
			_current = _second;
			result = _current.hasMoreElements();
		}
		return result;
	}
	public Object nextElement()
	{
		try
		{
			return _current.nextElement();
		} catch (NoSuchElementException e)
		{
			// A failing nextElement on the first also triggers the switch, so callers may skip
			// hasMoreElements.
			if (_current == _first)
			{
				_current = _second;
				return _current.nextElement();
			}
			else
			{
				throw new NoSuchElementException();
			}
		}
	}
}
