/*
 * Serves as the base for types that collect the interfaces and methods added to them, each kept in
 * its own vector in insertion order and read back through enumerations.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects common functionality of all JTypes
 *  - all super interfaces
 *  - all methods
 */
public abstract class JType extends JElement {
    private Vector _interfaces;
    private Vector _methods;
    
    protected JType(int oid) {
    	super(oid);
        _interfaces = new Vector();
        _methods    = new Vector();
    }
    
    public void add(JInterface interfaceName) {
        _interfaces.addElement(interfaceName);
    }

    public void add(JMessage m) {
        _methods.addElement(m);
    }
    
    public Enumeration interfaces() {
        return _interfaces.elements();
    }
    
    public Enumeration methods() {
        return _methods.elements();
    }
    
    /**
     * Casts the enumeration's next element to JClass; an element of any other type throws
     * ClassCastException.
     */
    public JClass nextInterface(Enumeration e) {
        return (JClass) e.nextElement();
    }

    public JMessage nextMethod(Enumeration e) {
        return (JMessage) e.nextElement();
    }
}
