/*
 * Wraps one object held as a JNI global root; this class declares no registry or delivery code of
 * its own.
 */
package torrerio.event;

import torrerio.entities.JObject;

/**
 * This event represents a JNI global reference. 
 */
public class JNIGlobalRootEvent extends RootEvent
{
    private JObject _object;

    public JNIGlobalRootEvent(JObject object)
    {
      super();
      _object = object;
    }

    public JObject object()
    {
      return _object;
    }


    public String toString()
    {
      // Prints the class prefix only when both the object and its instanceOf() are non-null.
      if (_object != null && _object.instanceOf() != null)
      	return  "JNIGlobalRootEvent, obj: " + 
                   _object.instanceOf().toString() + "." + _object;
      else
	  return "JNIGlobalRootEvent, obj: " + _object;
    }


}
