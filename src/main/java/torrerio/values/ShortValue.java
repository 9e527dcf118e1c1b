/*
 * Wraps a short as a numeric Value, sharing instances for 0 and 1 and otherwise offering a new
 * instance to a 20-entry Cache.
 */
package torrerio.values;

import torrerio.util.Cache;

public class ShortValue extends AbstractNumberValue {
  static final ShortValue _ZERO = new ShortValue((short) 0);
  static final ShortValue _ONE = new ShortValue((short) 1);
  static final Cache _valueCache = new Cache(20);
  
  short _value;
  
  public ShortValue(short value) {
    _value = value;
  }
  
  public byte byteValue() {
    // Keeps the low 8 bits, e.g. 200 gives -56; every other conversion widens without loss.
    return (byte) _value;
  }
  
  public static ShortValue create(short value) {
    // Only 0 and 1 are sure to be shared; other values get whatever instance Cache.cache returns.
    switch (value) {
      case 0 :
        return _ZERO;
      case 1 :
        return _ONE;
      default :
        return (ShortValue) Cache.cache(_valueCache, new ShortValue(value));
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
    return _value;
  }

  public int size() {
    return 2;
  }
  
  public String toString() {
    return (new StringBuffer(String.valueOf(_value))).toString();
  }

  public Object value() {
    return new Short(this.shortValue());
  }

}
