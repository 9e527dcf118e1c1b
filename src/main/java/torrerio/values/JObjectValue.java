/*
 * Implemented by values that stand for a JObject, exposing it through getJObject.
 */
package torrerio.values;

import torrerio.entities.JObject;

public interface JObjectValue {

  public JObject getJObject();
}
