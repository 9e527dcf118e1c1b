/*
 * Wraps an int as a numeric Value; create returns shared instances for 0, 1, 2, 3 and 10 and
 * otherwise offers a new instance to a 20000-entry Cache, returning whatever instance it yields.
 */
package torrerio.values;

import torrerio.util.Cache;

public class IntegerValue extends AbstractNumberValue {
  static final IntegerValue _ZERO = new IntegerValue(0);
  static final IntegerValue _ONE = new IntegerValue(1);
  static final IntegerValue _TWO = new IntegerValue(2);
  static final IntegerValue _THREE = new IntegerValue(3);
  static final IntegerValue _TEN = new IntegerValue(10);
  static final Cache _valueCache = new Cache(20000);
  int _value;

  public IntegerValue(int value) {
    _value = value;
  }

  public byte byteValue() {
    // Narrowing keeps the low 8 bits, e.g. 300 gives 44.
    return (byte) _value;
  }

  public static IntegerValue create(int value) {
    switch (value) {
      case 0 :
        return _ZERO;
      case 1 :
        return _ONE;
      case 2 :
        return _TWO;
      case 3 :
        return _THREE;
      case 10 :
        return _TEN;
      default :
        return (IntegerValue) Cache.cache(_valueCache, new IntegerValue(value));
    }
  }

  public double doubleValue() {
    return _value;
  }

  public float floatValue() {
    return _value;
  }

  public int intValue() {
    return _value;
  }

  public long longValue() {
    return _value;
  }

  public short shortValue() {
    // Keeps the low 16 bits, e.g. 70000 gives 4464; the other conversions widen without loss
    // except float, which rounds values beyond 2^24.
    return (short) _value;
  }

  public int size() {
    return 4;
  }

  public String toString() {
    return (new StringBuffer(String.valueOf(_value))).toString();
  }

  public Object value() {
    return new Integer(this.intValue());
  }
}
