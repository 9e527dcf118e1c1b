package torrerio.values;

import torrerio.util.Sizer;

/**
 * I have no idea what to do with this value besides show the Java equivalent of its toString, 
 * and accumulate its memory size. 
 *
 */
public class DefaultValue extends AbstractValue {
  private Object _value;
  
  public DefaultValue(Object value) {
    _value = value;
  }
  
  /**
   * Unfortunately this might be ridiculously harsh.
   */
  public int size() {
    // Recomputed from the wrapped object on every call.
    return Sizer.figureSize(this.value());
  }
  
  public String toString() {
    // Requires a non-null wrapped value.
    return _value.toString();
  }
  
  /**
   * Assumes that the consumer will do the sensible thing, whatever that is.
   */
  public Object value() {
    return _value;
  }

}
