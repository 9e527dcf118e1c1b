/*
 * Walks an IntegerVector from index zero, checking its current size on each hasMoreElements call.
 */
package torrerio.util;

/**
 * Enumerates the integers held in an IntegerVector.
 */

public class DefaultIntegerEnumeration
	implements IntegerEnumeration
{
	private int _currentElement;
	private IntegerVector _backingStore;

	public DefaultIntegerEnumeration(IntegerVector v)
	{
		_backingStore = v;
		_currentElement = 0;
	}
	public boolean hasMoreElements()
	{
		if (_currentElement < _backingStore.size())
			return true;
		else
			return false;
	}
	public int nextElement()
	{
		// Post-increment reads the current index, then advances the cursor by one.
		return _backingStore.elementAt(_currentElement++);
	}
}
