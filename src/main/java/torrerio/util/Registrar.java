package torrerio.util;

import java.util.Vector;

public final class Registrar
{
	/**
	 * Callers must keep the returned vector, because a null registry is replaced by a new one. The
	 * same object can be registered twice.
	 */
	public static Vector register(Object h, Vector registry)
	{
		if (registry == null) registry = new Vector();
		registry.addElement(h);
		return registry;
	}
	/**
	 * Return true if the passed in Object (h) is registered
	 * with the passed in Vector (registry); false if registry is null.
	 */
	public static boolean registered(Object h, Vector registry)
	{
		if (registry != null)
			return registry.contains( h );
		return false;
	}
	/**
	 * Return the first registrant to a vector whose class matches
	 * the passed-in Class. Return null if not found or no registry.
	 */
	public static Object registrant(Class c, Vector registry)
	{
		if (registry != null)
		{
			for (int i=0; i < registry.size(); i++)
			{
				Object o = registry.elementAt(i);
				// The class must match exactly; instances of subclasses of c do not count.
				if (o.getClass() == c) return o;
			}
			return null;
		}
		return null;
	}
	public static void unregister(Object h, Vector registry)
	{
		if (registry != null)
		{
			// Removes only the first occurrence of h.
			registry.removeElement( h );
		}
	}
	
}
