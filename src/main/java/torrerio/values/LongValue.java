/*
 * Wraps a long as a numeric Value, sharing instances for 0 and 1 and routing other values through
 * a 20-entry Cache.
 */
package torrerio.values;

import torrerio.util.Cache;

public class LongValue extends AbstractNumberValue {
  static final LongValue _ZERO = new LongValue(0l);
  static final LongValue _ONE = new LongValue(1l);
  static final Cache _valueCache = new Cache(20);
  
  long _value;
  
  public LongValue(long value) {
    _value = value;
  }
  
  public byte byteValue() {
    return (byte) _value;
  }
  
  public static LongValue create(long value) {
    if (value == 0)
      return _ZERO;
    else if (value == 1)
      return _ONE;
    else
      return (LongValue) Cache.cache(_valueCache, new LongValue(value));
  }

  public double doubleValue() {
    return _value;
  }
  
  public boolean equals(Value other) {
    // Compares as longs rather than the doubles used by AbstractNumberValue, so 2^53 and 2^53 + 1
    // differ; the other number is truncated, so a DoubleValue of 2.5 equals a LongValue of 2.
    if (other instanceof Number)
      return ((Number) other).longValue() == this.longValue();
    return false;
  }

  public float floatValue() {
    return _value;
  }

  public int intValue() {
    return (int) _value;
  }

  public long longValue() {
    return _value;
  }

  public short shortValue() {
    return (short) _value;
  }

  public int size() {
    return 8;
  }
  
  public String toString() {
    return (new StringBuffer(String.valueOf(_value))).toString();
  }

  public Object value() {
    return new Long(this.longValue());
  }

}
