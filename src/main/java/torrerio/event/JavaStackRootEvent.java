/*
 * Pairs an object reached from a thread's Java stack with that thread; this class declares no
 * registry or delivery code of its own.
 */
package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

/**
 * This event represents a thread root. 
 */
public class JavaStackRootEvent extends RootEvent
{

  private JThread _thread;
  private JObject _object;

    public JavaStackRootEvent(JObject object, JThread thread)
    {
      super();
      _object = object;
      _thread = thread;
    }

    public JObject object()
    {
      return _object;
    }

    public JThread thread()
    {
      return _thread;
    }

    public String toString()
    {
      // Prints the class prefix only when both the object and its instanceOf() are non-null; the
      // thread is appended either way.
      if (_object != null && _object.instanceOf() != null)
	return "JavaStackRootEvent, obj: " + _object.instanceOf().toString() + "." + _object
	+ ", in " + _thread;
      else
	return "JavaStackRootEvent, obj: " + _object	+ ", in " + _thread;
    }


}
