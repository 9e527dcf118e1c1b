package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Torrerio model of a Java interface.
 */

public class JInterface extends  JType {
    
    /**
     * Registry keyed by name. A later interface with the same name replaces the earlier entry, and
     * entries are never removed.
     */
    private static Hashtable _allInterfaces = new Hashtable();

    private String _name;

    /**
     * Ctor.
     * @param oid ID assigned by Java VM.
     * @param interfaceName name of interface.
     */
    public JInterface(int oid, String interfaceName) {
	super(oid);
	_name = interfaceName;
	// Registering here makes every constructed interface visible to all(), exists() and get().
	_allInterfaces.put(interfaceName, this);
    }

    public static Enumeration all() {
	return _allInterfaces.elements();
    }

    public static boolean exists(String interfaceName) {
	return _allInterfaces.containsKey(interfaceName);
    }

    /**
     * @return the JInterface denoted by interfaceName. Returns null if doesn't exist.
     */
    public static JInterface get(String interfaceName) {
	return (JInterface)_allInterfaces.get(interfaceName);
    }

    public String toString() {
	if (_name != null)
	    return _name;
	else
	    return "No Name";
    }
}
