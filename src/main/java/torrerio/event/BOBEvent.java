/*
 * Timestamped beginning-of-burst marker sent to BOBHandler instances kept in a class-wide
 * registry. The no-argument constructor uses timestamp zero. deliver does nothing while no handler
 * has registered; otherwise it asks each handler, in registry order, whether it is interested
 * before handling.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

/**
 * Beginning-of-burst event.
 */
public class BOBEvent extends TimestampedEvent 
{
    /**
     * Null until register first stores the vector returned by Registrar.
     */
    private static Vector _registry;
    
    public BOBEvent()
    {
	this(0);
    }

    public BOBEvent(long timestamp)
    {
	super(timestamp);
    }
    
    public void deliver()
    {
	deliver(this);
    }
    
    public static void deliver(BOBEvent e)
    {
	BOBHandler h;

	if(_registry != null)
	    for(int i = 0; i < _registry.size(); ++i) {
		h = (BOBHandler)_registry.elementAt(i);
		if(h.interestedIn(e))
		    h.handle(e);
	    }
    }
    
    public static void register(BOBHandler h)
    {
	_registry = Registrar.register(h, _registry);
    }

    public static boolean registered(BOBHandler h)
    {
	return Registrar.registered(h, _registry);
    }
    
    public static Object registrant(Class c)
    {
	return Registrar.registrant(c, _registry);
    }
    
    public String toString()
    {
	return "BOBEvent: " + timestamp();
    }

    public static void unregister(BOBHandler h)
    {
	Registrar.unregister(h, _registry);
    }
}
