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
        // Codes 1 to 9 must match the cases in elementSize; any other code names the class
        // "[Unknown".
        _type = type;
        switch(_type) {
            case 1: name("[Integer"); break;
            case 2: name("[Long"   ); break;
            case 3: name("[Float"  ); break;
            case 4: name("[Double" ); break;
            case 5: name("[Boolean"); break;
            case 6: name("[Byte"   ); break;
            case 7: name("[Char"   ); break;
            case 8: name("[Short"  ); break;
            case 9: name("[Object" ); break;
            default: name("[Unknown"); break;
        }           
    }

    //--------------------------------------------------------------------------
    /**
     * JArrayClassConstructor
     */
    public JArrayClass(JClass elementClass) {
        // assume an array of object
        _type = 9;
        name("[" + elementClass.name());
    }
    
    //--------------------------------------------------------------------------
    /**
     * Creates an instance object of this class
     */
    public JObject createJObject(int oid, JThread thread) {
        // Arrays need a size or a cardinality, so only the two creators below may be used.
        throw new RuntimeException("JArrayClass error.");
    }

    //--------------------------------------------------------------------------
    /**
     * Creates an array instance object of this class
     * and record size information.
     */
    public JObject createJObjectWithSize(int oid, JThread thread, int nBytes) {
        // The instance's index is its position in _instances, so it is read before adding.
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
        // Sizes in bytes. References count as 4. An unknown type gives 0, which makes every
        // derived size 0.
        switch(_type) {
            case 1: return 4; // int    (bytes)
            case 2: return 8; // long
            case 3: return 4; // float
            case 4: return 8; // double
            case 5: return 1; // boolean
            case 6: return 1; // byte
            case 7: return 2; // char
            case 8: return 2; // short
            case 9: return 4; // ref
        }
        return 0; // this means unknown
    }
    
    //--------------------------------------------------------------------------
    public int instanceSize() {
        return 0;
    }

    //--------------------------------------------------------------------------
    public int liveSize() {
        // Counts only arrays whose collectionTime is 0. The casts need every instance to be a
        // JArray, which both creators ensure.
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
        // Like liveSize, but with every instance counted.
        int totinst = numberOfInstances();
        int totelems = 0;
        for (int i=0; i < totinst; i++) {
            JArray ar = (JArray)instance(i);
            totelems += ar.card();
        }
        return totelems*elementSize();
    }

}
