/*
 * Wraps a float as a numeric Value, sharing instances for 0 and 1 and routing other values through
 * a 20-entry Cache.
 */
package torrerio.values;

import torrerio.util.Cache;

public class FloatValue extends AbstractNumberValue {
  static final FloatValue _ZERO = new FloatValue(0.0f);
  static final FloatValue _ONE = new FloatValue(1.0f);
  static final Cache _valueCache = new Cache(20);

  float _value;

  public FloatValue(float value) {
    _value = value;
  }

  public byte byteValue() {
    return (byte) _value;
  }

  public static FloatValue create(float value) {
    // The float is widened to double for these comparisons; 0 and 1 convert exactly, so 0.0f,
    // -0.0f and 1.0f hit the shared instances.
    if (value == 0.0d)
      return _ZERO;
    else if (value == 1.0d)
      return _ONE;
    else
      return (FloatValue) Cache.cache(_valueCache, new FloatValue(value));
  }

  public double doubleValue() {
    return _value;
  }

  public float floatValue() {
    return _value;
  }

  public int intValue() {
    // Casting truncates toward zero, e.g. 3.7f gives 3.
    return (int) _value;
  }

  public long longValue() {
    return (long) _value;
  }

  public short shortValue() {
    return (short) _value;
  }

  public int size() {
    return 4;
  }

  public String toString() {
    return (new StringBuffer(String.valueOf(_value))).toString();
  }

  public Object value() {
    return new Float(this.floatValue());
  }
}
