/*
 * Wraps a double as a numeric Value; create shares fixed instances for 0.0 and 1.0 and otherwise
 * passes a new instance to a 20-entry Cache and returns what it hands back.
 */
package torrerio.values;

import torrerio.util.Cache;

public class DoubleValue extends AbstractNumberValue {
  static final DoubleValue _ZERO = new DoubleValue(0.0d);
  static final DoubleValue _ONE = new DoubleValue(1.0d);
  static final Cache _valueCache = new Cache(20);
  
  double _value;
  
  public DoubleValue(double value) {
    _value = value;
  }
  
  public byte byteValue() {
    return (byte) _value;
  }
  
  public static DoubleValue create(double value) {
    // -0.0 compares equal to 0.0d, so it also returns _ZERO; NaN never matches either test and
    // falls to the cache.
    if (value == 0.0d)
      return _ZERO;
    else if (value == 1.0d)
      return _ONE;
    else
      return (DoubleValue) Cache.cache(_valueCache, new DoubleValue(value));
  }

  public double doubleValue() {
    return _value;
  }

  public float floatValue() {
    return (float) _value;
  }

  public int intValue() {
    // Casts truncate toward zero, e.g. 2.9 gives 2 and -2.9 gives -2.
    return (int) _value;
  }

  public long longValue() {
    return (long) _value;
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
    return new Double(this.doubleValue());
  }
}
