/*
 * Carries a field value captured when a message is entered on an object, and sends it to
 * FieldValueAtEnterHandler instances kept in a class-wide registry. deliver does nothing until
 * register has stored a vector. It then offers the event to each handler in order, calling handle
 * only when interestedIn agrees.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

public class FieldValueAtEnterEvent extends ValueEvent 
{
  /**
   * Shared by every instance; null until the first register call.
   */
  static Vector _registry;
  
  public FieldValueAtEnterEvent(long timestamp, JThread thread, int depth,
				JObject obj, JClass implementor,
				JMessage message, Value value) 
  {
    super(timestamp, thread, depth, obj, implementor, message, value);
  }


  public void deliver()
  {
    deliver(this);
  }


  public static void deliver(FieldValueAtEnterEvent e)
  {
    FieldValueAtEnterHandler h;
    
    if(_registry != null)
      for(int i = 0; i < _registry.size(); ++i) {
	h = (FieldValueAtEnterHandler) _registry.elementAt(i);
	if(h.interestedIn(e))
	  h.handle(e);
      }
    
  }

  public String hash()
  {
    // Keyed by implementor and object rather than message; for implementor A and object o it is
    // "A.o".
    return  implementor().toString() + "." + object().toString();
  }


  public static void register(FieldValueAtEnterHandler h)
  {
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(FieldValueAtEnterHandler h)
  {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c)
  {
    return Registrar.registrant(c, _registry);
  }

  public String toString()
  {
    // Shows depth over the implementor's field count, as in 3/5 for depth 3 and five fields.
    return "FieldValueAtEnterEvent: " + timestamp() + " " + depth() + "/" +
           implementor().numFields() + " " + object() + " " + implementor() +
           " " + message() + " " + valueAsString();
  }

  public static void unregister(FieldValueAtEnterHandler h)
  {
    Registrar.unregister(h, _registry);
  }


}
