/*
 * Reports garbage-collection activity, either a collector start or stop or the collection of one
 * object, and sends it to GcHandler instances kept in a class-wide registry. The type code selects
 * the case. The object constructor fixes OBJECTCOLLECTED, while the int constructor stores the
 * given code and leaves the object null.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.util.Registrar;

public class GcEvent extends TimestampedEvent 
{
    public static final int OBJECTCOLLECTED = 0;
    public static final int GCSTART = 1;
    public static final int GCSTOP = 2;


    private JObject _object;
    private int _type;
    
    /**
     * Null until register first stores the vector returned by Registrar.
     */
    private static Vector _registry;
    

    public GcEvent(long timestamp, int eventType)
    {
	super(timestamp);
	// No object is attached to start or stop reports.
	_object = null;
	_type = eventType;
    }

    public GcEvent(long timestamp, JObject object)
    {
	super(timestamp);
	_object = object;
	_type = OBJECTCOLLECTED;
    }
    
    public void deliver()
    {
	deliver(this);
    }

    public static void deliver(GcEvent e)
    {
	GcHandler h;

	if(_registry != null)
	    for(int i = 0; i < _registry.size(); ++i) {
		h = (GcHandler)_registry.elementAt(i);
		if(h.interestedIn(e))
		    h.handle(e);
	    }
    }

    public JObject object()
    {
	return _object;
    }

    public static void register(GcHandler h)
    {
	_registry = Registrar.register(h, _registry);
    }

    public static boolean registered(GcHandler h)
    {
	return Registrar.registered(h, _registry);
    }
    
    public static Object registrant(Class c)
    {
	return Registrar.registrant(c, _registry);
    }

    public String toString()
    {
      // Adds the class prefix only when both the object and its instanceOf() are non-null, so a
      // bare or typeless object prints without it.
      if (_object != null && _object.instanceOf() != null)
       return  "GcEvent - type : " + _type + " obj: " + 
                   _object.instanceOf().toString() + "." + _object;
      else 
       return "GcEvent - type : " + _type + " obj: " + _object;
    }

    public int type()
    {
      return _type;
    }
    
    public static void unregister(GcHandler h)
    {
	Registrar.unregister(h, _registry);
    }
}
