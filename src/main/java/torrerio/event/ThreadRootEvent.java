/*
 * Root event pairing an object with a thread. It keeps its own object field and overrides object()
 * so that RootEvent readers see it. It is sent through RootEvent's registry to RootHandler
 * listeners.
 */
package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

public class ThreadRootEvent extends RootEvent {

  private JObject _object;
  private JThread _thread; 
  
  public ThreadRootEvent(JObject object, JThread thread) {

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
    // Shows the object's class first when it is known, then the thread after "in".
    if ((_object != null) && (_object.instanceOf() != null))
      return new StringBuffer("ThreadRootEvent, obj: ").
                 append(_object.instanceOf().toString()).
                 append(".").
                 append(_object).
                 append(", in ").
                 append(_thread).
                 toString();
    else
      return new StringBuffer("ThreadRootEvent, obj: ").
                 append(_object).
                 append(", in ").
                 append(_thread).
                 toString();
  }
  
}
