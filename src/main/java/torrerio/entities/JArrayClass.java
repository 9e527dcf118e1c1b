/*
 * Describes an array class by an element type code. The constructors set that code and a name with
 * a leading "[". Instances are made by createJObject with a cardinality or by
 * createJObjectWithSize with a byte count, and each is appended to _instances at an index equal to
 * its position. elementSize maps the type code to bytes, and liveSize and totalSize multiply the
 * summed cardinalities by it. Both sums cast every instance to JArray, which both creation methods
 * satisfy.
 */
package torrerio.entities;

//==============================================================================
// JArrayClass
//------------------------------------------------------------------------------
public class JArrayClass extends JClass {

    // elementType
    int _type;

    //--------------------------------------------------------------------------
    /**
     * JArrayClass constructor
     */
    public JArrayClass(int type) {
        // Any code outside the listed cases is named "[Unknown" and gets element size 0.
        _type = type;
        switch(_type) {
            case J_INT: name("[Integer"); break;
            case J_LONG: name("[Long"   ); break;
            case J_FLOAT: name("[Float"  ); break;
            case J_DOUBLE: name("[Double" ); break;
            case J_BOOLEAN: name("[Boolean"); break;
            case J_BYTE: name("[Byte"   ); break;
            case J_CHAR: name("[Char"   ); break;
            case J_SHORT: name("[Short"  ); break;
            case J_OBJECT: name("[Object" ); break;
            default: name("[Unknown"); break;
        }           
    }

    //--------------------------------------------------------------------------
    /**
     * JArrayClassConstructor
     */
    public JArrayClass(JClass elementClass) {
        // assume an array of object
        _type = J_OBJECT;
        // The element class only supplies the name; the type is J_OBJECT, so each element counts
        // as a 4-byte reference.
        name("[" + elementClass.name());
    }
    
    //--------------------------------------------------------------------------
    /**
     * Creates an instance object of this class
     */
    public JObject createJObject(int oid, JThread thread) {
        // Always throws; array instances are made through the overloads that take a cardinality or
        // a byte count.
        throw new RuntimeException("JArrayClass error.");
    }

    //--------------------------------------------------------------------------
    /**
     * Creates an array instance object of this class
     * and record size information.
     */
    public JObject createJObjectWithSize(int oid, JThread thread, int nBytes) {
        // The index is read before the append, so it equals the instance's position in _instances.
        int index = _instances.size();
        JObject jo = new JArrayFromSize(oid, this, index, nBytes);
        _instances.addElement(jo);
        jo.creatingThread(thread);
        return jo;
    }
    
    //--------------------------------------------------------------------------
    /**
     * Creates an array instance object of this class
     */
    public JObject createJObject(int oid, JThread thread, int card) { 
        int index = _instances.size();
        JObject jo = new JArray(oid, this, index, card);
        _instances.addElement(jo);
        jo.creatingThread(thread);
        return jo;
    }

    //--------------------------------------------------------------------------
    // Return size of single array element
    public int elementSize() {
        // For example, an int array with a cardinality of 10 estimates to 40 bytes.
        switch(_type) {
            case J_INT: return 4; // int    (bytes)
            case J_LONG: return 8; // long
            case J_FLOAT: return 4; // float
            case J_DOUBLE: return 8; // double
            case J_BOOLEAN: return 1; // boolean
            case J_BYTE: return 1; // byte
            case J_CHAR: return 2; // char
            case J_SHORT: return 2; // short
            case J_OBJECT: return 4; // ref
        }
        // A size of 0 makes every size estimate for this class 0, and JArrayFromSize.card returns
        // 0 for it.
        return 0; // this means unknown
    }
    
    //--------------------------------------------------------------------------
    public int instanceSize() {
        return 0;
    }

    //--------------------------------------------------------------------------
    public int liveSize() {
        // Counts only arrays whose collectionTime is 0: int arrays with cardinalities 3 (live) and
        // 5 (collected) give 12 bytes.
        int totinst = numberOfInstances();
        int totelems = 0;
        for (int i=0; i < totinst; i++) {
            JArray ar = (JArray)instance(i);
            if (ar.collectionTime()==0) totelems += ar.card();
        }
        return totelems*elementSize();
    }

    //--------------------------------------------------------------------------
    public int size() {
        return 0;
    }
    
    //--------------------------------------------------------------------------
    /*
     * Return total size of instances table
     */
    public int totalSize() {
        // Unlike liveSize, this includes collected arrays: the same two arrays give 32 bytes.
        int totinst = numberOfInstances();
        int totelems = 0;
        for (int i=0; i < totinst; i++) {
            JArray ar = (JArray)instance(i);
            totelems += ar.card();
        }
        return totelems*elementSize();
    }

}
