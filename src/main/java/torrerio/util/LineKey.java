/*
 * Key pairing two JElements with an Integer type, where equality compares all three by reference,
 * plus one shared static instance for lookups.
 */
package torrerio.util;

import torrerio.entities.JElement;

/**
 * @see torrerio.util
 */

public final class LineKey
{
	private JElement _e1, _e2;
	private Integer _type;
	private static LineKey _key = new LineKey(null, null, null);

	public LineKey(JElement e1, JElement e2, Integer type)
	{
		_e1 = e1;
		_e2 = e2;
		_type = type;
	}
	public JElement e1()
	{
		return _e1;
	}
	public JElement e2()
	{
		return _e2;
	}

	public boolean equals(Object object)
	{
		LineKey lk = (LineKey)object;
		if (lk._e1 == _e1 && lk._e2 == _e2 && lk._type == _type) return true;
		return false;
	}

	public int hashCode()
	{
		return _e1.hashCode() + 7*_type.hashCode()*_e2.hashCode();
	}

	/**
	 * Each call overwrites and returns the same object, so any held result changes on the next
	 * call.
	 */
	public static LineKey key(JElement e1, JElement e2, Integer type)
	{
		_key._e1 = e1;
		_key._e2 = e2;
		_key._type = type;
		return _key;
	}
	public Integer type()
	{
		return _type;
	}
}
