/*
 * Wraps a JObject identity as a Value, reporting the object's own size and printing its full name
 * in angle brackets.
 */
package torrerio.values;

import java.util.Hashtable;

import torrerio.entities.JObject;

/**
 * Value that represents a known object identity. Instances created through
 * create() are shared per JObject.
 *
 */
public class DefaultJObjectValue extends AbstractValue implements JObjectValue {
  /**
   * Cache from JObject to the instance create made for it, keyed by the JObject's equals and
   * hashCode.
   */
  static final Hashtable _allValues = new Hashtable();
  protected JObject _value;
  
  public DefaultJObjectValue(JObject value) {
    _value = value;
  }
  
  public static DefaultJObjectValue create(JObject value) {
    // A miss builds and stores a new value, so later calls with the same JObject return that
    // instance; a null argument makes Hashtable throw NullPointerException.
    DefaultJObjectValue already = (DefaultJObjectValue) _allValues.get(value);
    if (already == null) {
      DefaultJObjectValue created = new DefaultJObjectValue(value);
      _allValues.put(value, created);
      return created;
    } else
      return already;
  }

  public JObject getJObject() {
    return _value;
  }
  
  public boolean isJObject() {
    return true;
  }
  
  public int size() {
    return _value.size();
  }
  
  public String toString() {
    return toString(_value);
  }
  
  public static String toString(JObject object) {
    return (new StringBuffer("<")).append(object.fullName()).append(">").toString();
  }
  
  public Object value() {
    return _value;
  }
}
