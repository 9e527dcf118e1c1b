/*
 * Holds a three-valued logic value: true, false or not sure. The constructor is private and the
 * three instances are created once as static fields, so callers get them from True(), False(),
 * notsure() or sure(boolean). equals compares the stored byte.
 */
package torrerio.util;

/**
 * A logic value that is true, false or not sure.
 */
public class TrinaryLogic {

  private TrinaryLogic(byte value) {
    _value = value;
  }

  public boolean equals(Object obj) {
    if (obj instanceof TrinaryLogic && ((TrinaryLogic)obj)._value == _value) {
      return true;
    } else {
      return false;
    }
  }

  public static TrinaryLogic False() {
    return _false;
  }

  public boolean isFalse() {
    if (_value == FALSE) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isTrue() {
    if (_value == TRUE) {
      return true;
    } else {
      return false;
    }
  }

  public static TrinaryLogic notsure() {
    return _notsure;
  }

  /**
   * Turns a definite boolean into the shared true or false instance; it never returns not sure.
   */
  public static TrinaryLogic sure(boolean b) {
    return (b ? True() : False());
  }

  public String toString() {
    switch (_value) {
      case FALSE:
        return "false";
      case TRUE:
        return "true";
      // The not-sure value and any other byte both print as "not sure".
      case NOTSURE:
      default:
        return "not sure";
    }
  }

  public static TrinaryLogic True() {
    return _true;
  }

  final byte _value;
  static final byte FALSE = 0;
  static final byte TRUE = 1;
  static final byte NOTSURE = 2;

  static TrinaryLogic _false = new TrinaryLogic(FALSE);
  static TrinaryLogic _true = new TrinaryLogic(TRUE);
  static TrinaryLogic _notsure = new TrinaryLogic(NOTSURE);
}
