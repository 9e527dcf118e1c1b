/*
 * A named query variable that carries a value. A copy keeps the name but not the value, and
 * equality compares names only.
 */
package torrerio.data;

/**
 * A class representing a query variable.
 */

public class Variable {

    String _name;
    Object _value;

    public Variable(String name) {
        _name = name;
    }

    public Variable copy() {
        return new Variable(_name);
    }

    /**
     * Overloads rather than overrides Object.equals, so it is used only when the argument is typed
     * Variable.
     */
    public boolean equals(Variable source) {
        if (source==null)
            return false;
        if (!source.name().equals(_name))
            return false;
        return true;
    }

    public String name() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setValue(Object value) {
        _value = value;
    }

    public Object value() {
        return _value;
    }
}
