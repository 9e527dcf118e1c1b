/*
 * Fallback reconstituter that shows an object as a DefaultJObjectValue without reading any of its
 * fields; ReconstitutionRegistry hands out its one shared instance through lookupDefault.
 */
package torrerio.values.reconstitution;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.tree.Invocation;
import torrerio.util.ParseException;
import torrerio.values.DefaultJObjectValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/**
 * Fallback Reconstituter that represents an object
 * without reconstituting any of its fields
 **/

public class DefaultReconstituter implements Reconstituter {
    
  /**
   * Reports distance 0 for every class and never -1, so it claims any class it is asked about.
   */
  public int canHandleThisClass(JClass clazz) {
      return 0;
  }

  public Value reconstitute(int which, JObject object, FieldsTupleValue fields) throws ParseException {
      return new DefaultJObjectValue(object);
  }

  public Value reconstitute(int which, JObject object, FieldsTupleValue fields, Invocation inv) throws ParseException {
      return reconstitute(which, object, fields);
  }
    
}
