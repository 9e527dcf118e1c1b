/*
 * Wraps a byte as a numeric Value whose conversions all widen without loss; create serves every
 * possible byte from a 256-entry table built once at class load.
 */
package torrerio.values;

public class ByteValue extends AbstractNumberValue {
  static final ByteValue _values[] = new ByteValue[256];
  static {
    for (int i = 0; i < 256; ++i) {
      _values[i] = new ByteValue((byte) (i - 128));
    }
  }
  
  // Implementation
  byte _value;
  
  // Methods
  
  public ByteValue(byte value) {
    _value = value;
  }

  public byte byteValue() {
    return _value;
  }
 
  public static ByteValue create(byte value) {
    // Adding 128 maps -128..127 onto slots 0..255, e.g. -5 reads slot 123, which was filled with
    // (byte)(123 - 128).
    return _values[value + 128];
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
    return 1;
  }
  
  public String toString() {
    return (new StringBuffer(String.valueOf(_value))).toString();
  }

  public Object value() {
    return new Byte(this.byteValue());
  }

}
