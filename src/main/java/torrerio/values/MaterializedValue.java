package torrerio.values;

/**
 * A simple value class that wraps anything, anything at all. Filters frequently display a raw value
 * as a detail value, but since I don't know what that type is, I can't accumulate with it, 
 * can't  do anything smart about it, etc. See {@link DefaultValue} if you just want to accommodate
 * values of unknown type. It tries to figure out memory accumulation, for example.  
 *
 */
public class MaterializedValue extends AbstractValue {
  protected Object _value;
  
  public MaterializedValue(Object value) {
    _value = value;
  }
  
  /**
   * Unknown size.
   */
  public int size() {
    // Reports zero, so summed sizes such as a tuple's leave it out.
    return 0;
  }
  
  /**
   * Assumes that the consumer will do the sensible thing, whatever that is.
   */
  public Object value() {
    return _value;
  }
  
  public String toString() {
    // Requires a non-null wrapped object.
    return _value.toString();
  }

}
