package torrerio.values;

import torrerio.entities.JObject;

/**
 * When you need to show a JObject together with some "detail" object that
 * goes along with it.
 *
 */
public class DetailedJObjectValue extends DefaultJObjectValue {
  protected Object _detailedValue;
  
  
  public DetailedJObjectValue(JObject object, Object detail) {
    super(object);
    _detailedValue = detail;
  }
  
  public String toString() {
    return _detailedValue.toString();
  }
  
  /**
   * Equality and display use the detail, not the JObject; getJObject() still returns the object.
   */
  public Object value() {
    return _detailedValue;
  }
}
