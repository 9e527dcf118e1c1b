/*
 * Reports an object held as a root from a native stack, paired with its thread. It declares no
 * deliver of its own, so it goes through RootEvent's registry to RootHandler listeners.
 */
package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

public class NativeStackRootEvent extends RootEvent {

  private JObject _object;
  private JThread _thread;

  public NativeStackRootEvent(JObject object, JThread thread) {

    _object = object;
    _thread = thread;
  }

  public JObject object() {
    return _object;
  }

  public JThread thread() {
    return _thread;
  }
  
  public String toString() {
    // When both the object and its class are known, the class name is printed before the object;
    // otherwise only the object is printed.
    if ((_object != null) && (_object.instanceOf() != null))
      return new StringBuffer("NativeStackRootEvent, obj: ").
                 append(_object.instanceOf().toString()).
                 append(".").
                 append(_object).
                 append(", in ").
                 append(_thread).
                 toString();
    else
      return new StringBuffer("NativeStackRootEvent, obj: ").
                 append(_object).
                 append(", in ").
                 append(_thread).
                 toString();
  }
  
}
