package torrerio.values;

import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.util.TrinaryLogic;

/**
 * Numeric base class. Equality is by numeric value, not by class, so IntegerValue 1 equals
 * DoubleValue 1.0.
 */
abstract public class AbstractNumberValue extends Number implements Value {
  /**
   * Stored for callers; nothing in this class reads it.
   */
  protected int _sliceMembershipInfo;
  
  public AbstractNumberValue() {}

  public DataAdapter adapter() {
    return null;
  }
  
  /**
   * Determines whether two values are identical. Equality is not the same as identity of course.
   * Two JObjects might represent the same logical object, but they are not identical. 
   * 
   * @param other The other value in the comparison.
   * @return true if the values are identical; false otherwise.
   */
  public boolean equals(Object other) {
    // Only other AbstractNumberValue instances qualify, so a plain java.lang.Integer never
    // compares equal.
    return other instanceof AbstractNumberValue && equals((Value) other);
  }
  
  /**
   * Determines whether two values are identical. Equality is not the same as identity of course.
   * Two JObjects might represent the same logical object, but they are not identical. 
   * 
   * @param other The other value in the comparison.
   * @return true if the values are identical; false otherwise.
   */
  public boolean equals(Value other) {
    // Compared as doubles, so a NaN value is never equal, even to itself.
    if (other instanceof Number)
      return ((Number) other).doubleValue() == this.doubleValue();
    return false;
  }

  public boolean isJObject() {
    return false;
  }
  
  public boolean isNumeric() {
    return true;
  }
  
  /**
   * Tells whether two values <i>probably</i> reference the same object.
   * 
   * @return The truth of the equality of this value with the other.
   */
  public TrinaryLogic maybeEquals(Value other) {
    // An unknown operand yields notsure rather than a definite answer.
    if (other instanceof UnknownValue)
      return TrinaryLogic.notsure();
    return TrinaryLogic.sure(this.equals(other));
  }

  public void reset(Slice currentSlice) {
    ;
  }

  public void setSliceMembershipInfo(int info) {
    _sliceMembershipInfo = info;
  }

  public int sliceMembershipInfo() {
    return _sliceMembershipInfo;
  }
  
}
