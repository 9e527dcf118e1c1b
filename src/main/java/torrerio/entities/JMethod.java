package torrerio.entities;

/**
 * A plain method; all state and behaviour come from JMessage.
 */
public class JMethod extends JMessage {

    /**
     *  Ctor
     *  @param oid OID assigned by Java VM.
     *  @param access flag.
     *  @param name name of method or constructor.
     *  @param sig  signature.
     */
    public JMethod(JClass cl, int oid, short access, String name, String sig) {
	super(cl, oid, access, name, sig);
    }
}
