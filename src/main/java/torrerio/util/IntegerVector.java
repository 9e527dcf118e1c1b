package torrerio.util;

/**
 * A growable list of primitive ints, similar in spirit to java.util.Vector.
 */

public class IntegerVector
{
	protected static final int INITIAL_SIZE = 10;

	protected int[] _elements = new int[INITIAL_SIZE];
	protected int _size = 0;

	public IntegerVector()
	{
	}
	public void addElement(int i)
	{
		if (_size == _elements.length)
		{
			int[] oldElements = _elements;
			_elements = new int[oldElements.length * 2];
			System.arraycopy(oldElements, 0, _elements, 0, oldElements.length);
		}
		_elements[_size] = i;
		_size++;
	}
	public int elementAt(int index)
	{
		if (index >= _size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + _size);
		return _elements[index];
	}
	public IntegerEnumeration elements()
	{
		return new DefaultIntegerEnumeration(this);
	}
	/**
	 * Replaces the element at index; the value comes first, as in java.util.Vector.
	 */
	public void setElementAt(int i, int index)
	{
		if (index >= _size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + _size);
		_elements[index] = i;
	}
	public int size()
	{
		return _size;
	}
}
