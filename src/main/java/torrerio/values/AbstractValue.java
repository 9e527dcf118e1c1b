package torrerio.values;

import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.util.TrinaryLogic;

/**
 * Base class for values; subclasses supply value() and size(). 
 *
 */
abstract public class AbstractValue implements Value {
  protected int _sliceMembershipInfo = 0;
  
  public AbstractValue() {}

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
    // Only AbstractValue instances qualify; other Value implementations never compare equal
    // through this method.
    return other instanceof AbstractValue && equals((Value) other);
  }
  
  /**
   * Determines whether two values are identical. Equality is not the same as identity of course.
   * Two JObjects might represent the same logical object, but they are not identical. 
   * 
   * @param other The other value in the comparison.
   * @return true if the values are identical; false otherwise.
   */
  public boolean equals(Value other) {
    // Equality is by the wrapped values, so distinct instances with equal contents match. value()
    // must not return null here.
    return this.value().equals(other.value());
  }
  
  public boolean isJObject() {
    return false;
  }
  
  public boolean isNumeric() {
    return false;
  }
  
  /**
   * Tells whether two values <i>probably</i> reference the same object.
   * 
   * @return The truth of the equality of this value with the other.
   */
  public TrinaryLogic maybeEquals(Value other) {
    // An unknown operand gives notsure; anything else gives the definite result of equals.
    if (other instanceof UnknownValue)
      return TrinaryLogic.notsure();
    return TrinaryLogic.sure(this.equals(other));
  }

  /**
   * There is no per-slice state to clear.
   */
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
