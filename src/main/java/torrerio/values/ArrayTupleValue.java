package torrerio.values;

import torrerio.entities.JObject;

/**
 * Value class for arrays.
 * 
 *
 */
public class ArrayTupleValue extends TupleValue
implements JObjectValue {
  final Value _JObjectValue;
  /**
   * The array's real length. The values array may hold fewer entries, so numElements() can be
   * smaller than this.
   */
  final int _actualSize;
  final short _numDimensions;

  /**
   * 
   * @param object The jobject value of this array.
   * @param values Values.
   * @param ndim Number of dimensions in this array.
   */
  public ArrayTupleValue(Value object, Value[] values, short ndim, int actualSize) {
    super(values);
    _JObjectValue = object;
    _actualSize = actualSize;
    _numDimensions = ndim;
  }

  public int actualNumElements() {
    return _actualSize;
  }

  public static ArrayTupleValue create(Value object, Value[] values, short ndim, int actualSize) {
    // TODO this needs to be cached.
    return new ArrayTupleValue(object, values, ndim, actualSize);
  }

  public JObject getJObject() {
    // Call only when isJObject() is true; otherwise this cast fails.
    return ((JObjectValue) _JObjectValue).getJObject();
  }

  public boolean isJObject() {
    return _JObjectValue instanceof JObjectValue;
  }

  public String toString() {
    return toString("[", ",", "]");
  }
}
