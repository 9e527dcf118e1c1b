/*
 * Announces that slices were added, modified, deleted or validated, and sends the notice to
 * FilterChangeHandler instances kept in a class-wide registry. Both constructors hold the slices
 * in a Vector. The first keeps the caller's vector as given; the second wraps one slice in a new
 * one-element vector. Handlers therefore read slices() the same way in both cases.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.data.Slice;
import torrerio.util.Registrar;

public class FilterChangeEvent implements Event 
{
    private Vector _slices;
    private int _action;
    
    /**
     * Null until register first stores the vector returned by Registrar.
     */
    private static Vector _registry;

    /**
     * Action codes read back through action(); the constructors accept any int without checking
     * it.
     */
    public static final int ADDED = 0;
    public static final int MODIFIED = 1;
    public static final int DELETED = 2;
    public static final int VALIDATED = 3;

    public FilterChangeEvent(Vector slices, int action)
    {
	_slices = slices;
	_action = action;
    }

    public FilterChangeEvent(Slice slice, int action)
    {
	_slices = new Vector(1);
	_slices.addElement(slice);
	_action = action;
    }

    public int action()
    {
	return _action;
    }

    public void deliver()
    {
	deliver(this);
    }

    public static void deliver(FilterChangeEvent e)
    {
	FilterChangeHandler h;

	if(_registry != null)
	    for(int i = 0; i < _registry.size(); ++i) {
		h = (FilterChangeHandler) _registry.elementAt(i);
		if(h.interestedIn(e))
		    h.handle(e);
	    }
    }

    public static void register(FilterChangeHandler h)
    {
	_registry = Registrar.register(h, _registry);
    }

    public static boolean registered(FilterChangeHandler h)
    {
	return Registrar.registered(h, _registry);
    }

    public static Object registrant(Class c)
    {
	return Registrar.registrant(c, _registry);
    }

    public Vector slices()
    {
	return _slices;
    }

    public String toString()
    {
	return "filter change event: " + _slices;
    }

    public static void unregister(FilterChangeHandler h)
    {
	Registrar.unregister(h, _registry);
    }
}
