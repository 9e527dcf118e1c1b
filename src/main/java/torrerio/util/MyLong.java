package torrerio.util;

/**
 * MyLong is a java.lang.Object version of a primitive long type.
 * Create an object with or without an initial value and call getValue
 * and setValue to test and modify the value. The incr() method provides
 * functionality analogous to the ++ operator.
 *
 * The class provides equals and toString.
 */
public class MyLong extends Number
{
	long _val;
	public MyLong()
	{
		_val = 0;
	}
	public MyLong(long val)
	{
		_val = val;
	}
	public double doubleValue()
	{
		return getValue();
	}
	public boolean equals(Object o)
	{
		if (o != null && o instanceof MyLong)
		{
			MyLong other = (MyLong)o;

			if (_val == other.getValue())
				return true;
			else
				return false;
		}
		return false;
	}
	public double getDoubleValue() { return (double)_val; };
	public long getValue() { return _val; }
	/**
	 * Adds val; the sum wraps on long overflow.
	 */
	public void incr(long val) { _val += val; }
	/**
	 * Keeps only the low 32 bits.
	 */
	public int intValue() { return (int)getValue(); }
	public float floatValue() { return getValue(); }
	/**
	 * Keeps the low 32 bits, so 1 and 2^32+1 hash alike but are not equal.
	 */
	public int hashCode() { return (int)_val; }
	public long longValue() { return getValue(); }
	public void setValue(long val) { _val = val; }
	public String toString()
	{
		return new StringBuffer().append(_val).toString();
	}
}
