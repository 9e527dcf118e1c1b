package torrerio.util;

/**
 * MyInteger is a java.lang.Object version of a primitive integer type.
 * Create an object with or without an initial value and call getValue
 * and setValue to test and modify the value. The incr() method provides
 * functionality analagous to the ++ operator.
 *
 * The class provides equals and toString.
 *
 * MyInteger is intended to be used internally as key in hash-tables
 * that can save memory. It generates a hash key based on the integer value.
 */
public class MyInteger extends Number
{
	/**
	 * This is mutable. Changing the value while it is a hash key leaves the entry under its old
	 * hash, so lookups miss it.
	 */
	int _val;
	public MyInteger()
	{
		_val = 0;
	}
	public MyInteger(int val)
	{
		_val = val;
	}
	public double doubleValue()
	{
		return getValue();
	}
	public boolean equals(Object o)
	{
		// Only equals another MyInteger: new MyInteger(5).equals(Integer 5) is false.
		if (o != null && o instanceof MyInteger)
		{
			MyInteger other = (MyInteger)o;

			if (_val == other.getValue())
				return true;
			else
				return false;
		}
		return false;
	}
	public double getDoubleValue() { return (double)_val; };
	public int getValue() { return _val; }
	/**
	 * The hash is the value itself, so equal values always hash alike.
	 */
	public int hashCode() {return _val; }
	/**
	 * Adds val, not 1.
	 */
	public void incr(int val) { _val += val; }
	public int intValue() { return getValue(); }
	public float floatValue() { return getValue(); }
	public long longValue() { return getValue(); }
	public void setValue(int val) { _val = val; }
	public String toString()
	{
		return new StringBuffer().append(_val).toString();
	}
}
