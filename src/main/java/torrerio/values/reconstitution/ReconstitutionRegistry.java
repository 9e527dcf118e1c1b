/*
 * Picks the reconstituter for a class: a static list holds one instance of each known kind, and
 * lookup asks each for its distance to the class and returns a new instance of the closest one's
 * class. The fallback DefaultReconstituter is not in that list and is reached only through
 * lookupDefault.
 */
package torrerio.values.reconstitution;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.entities.JClass;

public class ReconstitutionRegistry {

    final static Reconstituter _default = new DefaultReconstituter();
    
    final static Vector _registry = new Vector();

    static {
	_registry.addElement(new BooleanReconstituter());
	_registry.addElement(new ByteReconstituter());
	_registry.addElement(new CharacterReconstituter());
	_registry.addElement(new DoubleReconstituter());
	_registry.addElement(new FloatReconstituter());
	_registry.addElement(new IntegerReconstituter());
	_registry.addElement(new LongReconstituter());
	_registry.addElement(new ShortReconstituter());
	_registry.addElement(new RandomReconstituter());
	_registry.addElement(new ColorReconstituter());
	_registry.addElement(new StringReconstituter());
	_registry.addElement(new StringBufferReconstituter());
	_registry.addElement(new VectorReconstituter());
	_registry.addElement(new HashtableReconstituter());
	_registry.addElement(new DateReconstituter());
	_registry.addElement(new BitSetReconstituter());
	_registry.addElement(new SimpleTimeZoneReconstituter());
	_registry.addElement(new SimpleDateFormatReconstituter());
	_registry.addElement(new DigitListReconstituter());
	_registry.addElement(new GregorianCalendarReconstituter());
	_registry.addElement(new DB2QueryReconstituter());
	_registry.addElement(new DB2ParamReconstituter());
	_registry.addElement(new DB2PrimitiveDataReconstituter());
    }

    public static Reconstituter lookupDefault() {
	return _default;
    }

    public static Reconstituter lookup(JClass clazz) {
	// the smallest distance reported so far by a matching Reconstituter
	int bestDistance = -1;
	// the Reconstituter that matches most specifically
	Reconstituter bestReconstituter = null;
	// run through all Reconstituters in _registry and keep the most specific one
	Enumeration e = _registry.elements();
	while (e.hasMoreElements()) {
	    Reconstituter r = (Reconstituter) e.nextElement();
	    int thisDistance = r.canHandleThisClass(clazz);
	    // Distance -1 means no match. With distances 3, -1 and 1 in turn, the first becomes best,
	    // the second is skipped and the third replaces it; an equal distance never replaces, so
	    // the earlier registered entry wins ties.
	    if (thisDistance != -1 && (bestDistance == -1 || thisDistance < bestDistance)) {
		bestReconstituter = r;
		bestDistance = thisDistance;
	    }
	}
	if (bestReconstituter == null) {
	    return null;
	} else {
	    try {
		// Returns a fresh object of the winning class rather than the shared entry; a class
		// without an accessible no-argument constructor makes this print the exception and return
		// null.
		return (Reconstituter) bestReconstituter.getClass().newInstance();
	    } catch (Exception ex) {
		System.err.println(ex);
		return null;
	    }
	}
    }

}
