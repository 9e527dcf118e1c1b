/*
 * Carries an argument value seen for a message sent to an object, and sends it to ArgValueHandler
 * instances kept in a class-wide registry. register stores the vector that Registrar returns.
 * deliver walks that vector in order and calls handle only on handlers whose interestedIn accepts
 * the event.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

public class ArgValueEvent extends ValueEvent 
{
    /**
     * Shared by every instance, and null until the first register call, which is why deliver
     * checks it first.
     */
    static Vector _registry;

    public ArgValueEvent(long timestamp, JThread thread, int depth, 
			 JObject obj, JClass implementor, JMessage message, 
			 Value value) 
    {
	super(timestamp, thread, depth, obj, implementor, message, value);
    }


    public void deliver()
    {
	deliver(this);
    }


    public static void deliver(ArgValueEvent e)
    {
	ArgValueHandler h;

	if(_registry != null)
	    for(int i = 0; i < _registry.size(); ++i) {
		h = (ArgValueHandler)_registry.elementAt(i);
		if(h.interestedIn(e))
		    h.handle(e);
	    }

    }


    public String hash()
    {
      // Key made from the implementor and message text; for implementor A and message m it is
      // "A.m".
      return  implementor().toString() + "." + message().toString();
    }

    public static void register(ArgValueHandler h)
    {
	_registry = Registrar.register(h, _registry);
    }

    public static boolean registered(ArgValueHandler h)
    {
	return Registrar.registered(h, _registry);
    }

    public static Object registrant(Class c)
    {
	return Registrar.registrant(c, _registry);
    }

    public String toString()
    {
	return "ArgValueEvent: " + timestamp() + " " + depth() + " "
	        + object() + " " + implementor() + " " + message();
    }

    public static void unregister(ArgValueHandler h)
    {
	Registrar.unregister(h, _registry);
    }


}
