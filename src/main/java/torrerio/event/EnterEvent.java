/*
 * Records a thread entering a message on an object at a call depth, with an optional source line,
 * and sends it to EnterHandler instances. The handler vector is created up front and never
 * replaced. A separate counter tells deliver how many of its leading entries to visit. Fields are
 * public and mutable; the no-argument constructor yields timestamp zero, depth zero and null
 * entities.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;

public class EnterEvent extends TimestampedEvent 
{
    public JMessage _message;
    public JClass _implementor;
    public JObject _object;
    public JThread _thread;
    public int _depth;
    public short _lineNumber;
    /**
     * Stays zero until setOverheadTime is called.
     */
    public long _overheadTime;
    
    /**
     * register passes this same vector to Registrar and discards whatever Registrar returns.
     */
    static final Vector _registry = new Vector();
    
    /**
     * Bounds the delivery loop; each register call adds one and each unregister call subtracts
     * one.
     */
    static int _numRegistered = 0;

    public EnterEvent()
    {
	this(0, null, 0, null, null, null);
    }

    public EnterEvent(long timestamp, JThread thread, int depth, JObject obj, 
		      JClass implementor, JMessage message)
    {
	// Line number defaults to -1 when the caller gives none.
	this(timestamp, thread, depth, obj, implementor, message, (short)-1);
    }
    
    public EnterEvent(long timestamp, JThread thread, int depth, JObject obj, 
		      JClass implementor, JMessage message, short lineNumber)
    {
	super(timestamp);
	_thread = thread;
	_depth = depth;
	_object = obj;
	_implementor = implementor;
	_message = message;
	_lineNumber = lineNumber;
    }
    
    public void deliver()
    {
	deliver(this);
    }
    
    public static void deliver(EnterEvent e)
    {
	EnterHandler h;

	// Visits indices 0 to _numRegistered-1, so after two registrations only the first two vector
	// entries get the event.
	for(int i = 0; i < _numRegistered; ++i) {
	    h = (EnterHandler) _registry.elementAt(i);
	    
	    if (h.interestedIn(e)) {
		h.handle(e);
	    }
	}
    }
    
    public final int depth()
    {
	return _depth;
    }

    /**
     * Get the amount of time taken for processing this event.
     */
    public long getOverheadTime()
    {
	return _overheadTime;
    }
    
    public final JClass implementor()
    {
	return _implementor;
    }

    public final short lineNumber()
    {
	return _lineNumber;
    }
    
    public final JMessage message()
    {
	return _message;
    }
    
    public final JObject object()
    {
	return _object;
    }
    
    public static void register(EnterHandler h)
    {
	++_numRegistered;
	Registrar.register(h, _registry);
    }

    public static boolean registered(EnterHandler h)
    {
	return Registrar.registered(h, _registry);
    }
    
    public static Object registrant(Class c)
    {
	return Registrar.registrant(c, _registry);
    }

    /**
     * Set the amount of time used to process this event.
     */
    public void setOverheadTime(long overheadTime)
    {
	_overheadTime = overheadTime;
    }

    public JThread thread()
    {
	return _thread;
    }
    
    public String toString()
    {
	return "EnterEvent: " + timestamp() + " " + _thread + " " 
                              + _depth + " " + _object + " " + _implementor 
                              + " " + _message;
    }

    public static void unregister(EnterHandler h)
    {
	--_numRegistered;
	Registrar.unregister(h, _registry);
    }
}
