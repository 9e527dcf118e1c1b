/*
 * Marks a message as a constructor and records whether its name is <clinit>, the class
 * initializer, rather than an instance constructor.
 */
package torrerio.entities;

public class JConstructor extends JMessage
{
    private final boolean _classconstructor;
    
    public JConstructor(JClass cl, int oid, short access, String name, String sig) {
        super(cl, oid, access, name, sig);
        _classconstructor = name.equals("<clinit>");
    }

    public boolean isClassConstructor() { return _classconstructor; }
    public boolean isConstructor() { return true; }
}
