/*
 * Timestamped end-of-burst marker sent to EOBHandler instances kept in a class-wide registry. The
 * no-argument constructor uses timestamp zero. deliver does nothing until a handler has
 * registered; after that it offers the event to each handler in order, calling handle only where
 * interestedIn agrees.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

/**
 * End-of-burst event.
 */
public class EOBEvent extends TimestampedEvent 
{
    /**
     * Null until register first stores the vector returned by Registrar.
     */
    private static Vector _registry;
    
    public EOBEvent()
    {
	this(0);
    }

    public EOBEvent(long timestamp)
    {
	super(timestamp);
    }
    
    public void deliver()
    {
	deliver(this);
    }
    
    public static void deliver(EOBEvent e)
    {
	EOBHandler h;

	if(_registry != null)
	    for(int i = 0; i < _registry.size(); ++i) {
		h = (EOBHandler) _registry.elementAt(i);
		if(h.interestedIn(e))
		    h.handle(e);
	    }
    }
    
    public static void register(EOBHandler h)
    {
	_registry = Registrar.register(h, _registry);
    }

    public static boolean registered(EOBHandler h)
    {
	return Registrar.registered(h, _registry);
    }
    
    public static Object registrant(Class c)
    {
	return Registrar.registrant(c, _registry);
    }

    public String toString()
    {
	return "EOBEvent: " + timestamp();
    }

    public static void unregister(EOBHandler h)
    {
	Registrar.unregister(h, _registry);
    }
}
