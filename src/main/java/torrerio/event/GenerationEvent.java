/*
 * Timestamped event sent to GenerationHandler instances kept in a class-wide registry. deliver
 * does nothing until a handler registers. After that it offers the event to each handler in order,
 * calling handle only where interestedIn agrees.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

public class GenerationEvent extends TimestampedEvent {
    /**
     * Null until register first stores the vector returned by Registrar.
     */
    private static Vector _registry;
    
    public GenerationEvent(long timestamp)
    {
	super(timestamp);
    }
    
    public void deliver()
    {
	deliver(this);
    }
    
    public static void deliver(GenerationEvent e)
    {
	GenerationHandler h;

	if(_registry != null)
	    for(int i = 0; i < _registry.size(); ++i) {
		h = (GenerationHandler)_registry.elementAt(i);
		if(h.interestedIn(e))
		    h.handle(e);
	    }
    }

    
    public static void register(GenerationHandler h)
    {
	_registry = Registrar.register(h, _registry);
    }
    
    public static boolean registered(GenerationHandler h)
    {
	return Registrar.registered(h, _registry);
    }

    public static Object registrant(Class c)
    {
	return Registrar.registrant(c, _registry);
    }
    
    public String toString()
    {
	return "user event: " + timestamp();
    }
    
    public static void unregister(GenerationHandler h)
    {
	Registrar.unregister(h, _registry);
    }
}
