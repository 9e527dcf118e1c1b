/*
 * Wraps a boolean as a Value, stored as the byte 1 or 0; create hands out one of two shared
 * instances, and equality accepts either a java.lang.Boolean or another BooleanValue.
 */
package torrerio.values;

public class BooleanValue extends AbstractValue {
  static final BooleanValue _TRUE = new BooleanValue(true);
  static final BooleanValue _FALSE = new BooleanValue(false);
  byte _value;

  public BooleanValue(boolean value) {
    if (value)
      _value = 1;
    else
      _value = 0;
  }

  public boolean booleanValue() {
    if (_value == 1) {
      return true;
    } else
      return false;
  }

  /**
   * Returns _TRUE or _FALSE, so callers going through create share instances, while the public
   * constructor still makes fresh ones.
   */
  public static BooleanValue create(boolean value) {
    if (value)
      return _TRUE;
    else
      return _FALSE;
  }

  public boolean equals(Object other) {
    if (other instanceof Boolean) {
      return (((Boolean) other).booleanValue() == this.booleanValue());
    } else if (other instanceof BooleanValue) {
      return (((BooleanValue) other)._value == this._value);
    } else
      return false;
  }

  public int size() {
    return 4;
  }

  public String toString() {
    return (new StringBuffer(String.valueOf(this.booleanValue()))).toString();
  }

  public Object value() {
    return new Boolean(this.booleanValue());
  }
}
