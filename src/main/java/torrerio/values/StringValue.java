/*
 * Wraps a JObject with its String contents, sizing it by Sizer.stringSize and printing the
 * contents inside double quotes.
 */
package torrerio.values;

import torrerio.entities.JObject;
import torrerio.util.Cache;
import torrerio.util.Sizer;

public class StringValue extends DetailedJObjectValue {
  static final Cache _valueCache = new Cache(20);
  
  public StringValue(JObject object, String detail) {
    super(object, detail);
  }
  
  public static StringValue create(JObject object, String detail) {
    // Each call builds a new instance and returns whatever the 20-entry Cache yields for it.
    return (StringValue) Cache.cache(_valueCache, new StringValue(object, detail));
  }

  public int size() {
    return Sizer.stringSize((String) value());
  }
    
  public String toString() {
    return new StringBuffer("\"").append(super.toString()).append("\"").toString();
  }
}
