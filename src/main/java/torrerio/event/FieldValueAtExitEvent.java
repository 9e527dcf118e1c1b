/*
 * Carries a field value captured when a message exits on an object, and sends it to
 * FieldValueAtExitHandler instances kept in a class-wide registry. deliver does nothing until
 * register has stored a vector. It then offers the event to each handler in registry order,
 * calling handle only when that handler's interestedIn returns true.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

public class FieldValueAtExitEvent extends ValueEvent 
{
    /**
     * Shared by every instance; null until the first register call.
     */
    static Vector _registry;
    
    public FieldValueAtExitEvent(long timestamp, JThread thread, int depth, 
				JObject obj, JClass implementor, 
				JMessage message, Value value) 
    {
	super(timestamp, thread, depth, obj, implementor, message, value);
    }


    public void deliver()
    {
	deliver(this);
    }


    public static void deliver(FieldValueAtExitEvent e)
    {
	FieldValueAtExitHandler h;

	if(_registry != null)
	    for(int i = 0; i < _registry.size(); ++i) {
		h = (FieldValueAtExitHandler) _registry.elementAt(i);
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


    public static void register(FieldValueAtExitHandler h)
    {
	_registry = Registrar.register(h, _registry);
    }

    public static boolean registered(FieldValueAtExitHandler h)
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
	return "FieldValueAtExitEvent: " + timestamp() + " " + depth() + "/" +
               implementor().numFields() + " " + object() + " " + implementor() + 
               " " + message() + " " + valueAsString();
    }

    public static void unregister(FieldValueAtExitHandler h)
    {
	Registrar.unregister(h, _registry);
    }


}
