package torrerio.entities;

/**
 * Field object. 
 *
 */
public class JField extends JElement {

    private String _name;

    private String _signature;

    /**
     * Access flags for this field; isFinal and isStatic decode them through Access.
     */
    private short _access;

    /**
     * Ctor.
     * @param access flags
     * @param name field name
     * @param signature field signature
     */
    public JField(int oid, short access, String name, String signature) {
	super(oid);
	_access = access;
	_name = name;
	_signature = signature;
    }
    
    public short access() { return _access; }

    /**
     * Both tests read the same flags, so a field can be final and static at once.
     */
    public boolean isFinal() { return Access.isFinal(access()); }

    public boolean isStatic() { return Access.isStatic(access()); }
    
    public String name() {
	return _name;
    }

    /**
     * @return the field signature.
     */
    public String signature() { return _signature; }
}
