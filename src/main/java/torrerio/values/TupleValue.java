package torrerio.values;

import torrerio.util.TrinaryLogic;

abstract public class TupleValue extends AbstractValue {
  final static int _displayLimit = 5;
  final Value[] _values;
  
  public TupleValue(Value[] values) {
    // Keeps the caller's array itself, so setValueAt and outside writes to that array change this
    // tuple.
    _values = values;
  }
  
  /**
   * The real number of elements in this tuple. Usually (numElements()). Difference occurs when
   * we represent information about fewer than all of the more than #numElements() elements.
   */
  public int actualNumElements() {
    return numElements();
  }
  
  /**
   * Tells whether two values <i>are</i> the same object.
   * 
   * @return The truth of the identity of this value with the other.
   */
  public boolean equals(Value other) {
    // Equal only to another tuple of the same length whose elements are pairwise equal.
    if (other instanceof TupleValue) {
      TupleValue o = (TupleValue) other;
      if (o.numElements() == this.numElements()) {
        for (int i = 0; i < this.numElements(); i++) {
          if (!this.value(i).equals(o.value(i)))
            return false;
        }
        return true;
      }
    }
    return false;
  }
  
  /**
   * Tells whether two values <i>probably</i> reference the same objects.
   * 
   * @return The truth of the equality of this tuple with the other.
   */
  public TrinaryLogic maybeEquals(Value other) {
    // A non-tuple or a tuple of different length is definitely unequal. Otherwise the first
    // element that is not surely equal decides, which may be notsure.
    if (other instanceof TupleValue) {
      TupleValue o = (TupleValue) other;
      if (o.numElements() == this.numElements()) {
        TrinaryLogic check;
        for (int i = 0; i < this.numElements(); i++) {
          check = this.value(i).maybeEquals(o.value(i));
          if (!check.isTrue())
            // the first element that isn't surely equal decides the result
          return check;
        }
        return TrinaryLogic.True();
      }
    }
    return TrinaryLogic.False();
  }

  public int numElements() {
    return _values.length;
  }
  
  protected void setValueAt(Value newValue, int which) {
    _values[which] = newValue;
  }
  
  public int size() {
    int result = 0;
    for (int i = 0; i < this.numElements(); i++) {
      // The sum of element sizes; an empty tuple has size 0.
      result += this.value(i).size();
    }
    return result;
  }
    
  abstract public String toString();
  
  public String toString(String startMarker, String spaceMarker, String endMarker) {
    // An empty tuple prints as "", without its markers.
    if (this.numElements() > 0) {
      String result = startMarker;
      int i;
      // Shows at most the first four elements and the last. Eight elements print as
      // [a,b,c,d,...,h]; five or fewer print in full.
      for (i = 0; i < this.numElements() - 1 && i < _displayLimit - 1; i++) {
        result = new StringBuffer(String.valueOf(result)).append(value(i).toString()).append(
            spaceMarker).toString();
      }
      if (i < this.numElements() - 1)
        result = new StringBuffer(String.valueOf(result)).append("...").append(spaceMarker)
            .toString();
      result = new StringBuffer(String.valueOf(result)).append(
          value(this.numElements() - 1).toString()).toString();
      result = new StringBuffer(String.valueOf(result)).append(endMarker).toString();
      return result;
    }
    else 
      return "";
  }
  
  public Object value() {
    // The value is the printed form, including any ellipsis.
    return this.toString();
  }

  public Value value(int which) {
    return _values[which];
  }

}
