package torrerio.entities;

/**
 * Represents array objects.
 */
public class JArray extends JObject {
    /**
     * For JArrayFromSize this field holds a byte count instead.
     */
    private int _card;
	
    /**
     * Constructor for class JArray.
     *
     * @param oid    a number uniquely identifying this object
     * @param clas   The class of this object
     * @param index  An index value for locating this object in it's class
     * @param card   The cardinality of this array.  Along with the array
     *               element size this gives an estimate of the amount of
     *               memory allocated to the array
     */
    JArray(int oid, JClass clas, int index, int card) {
        super(oid, clas, index);
        _card = card;
    }

    /**
     * Returns the cardinality of this array.
     * Used in conjunction with the array element size gives an estimate
     * of the amount of memory allocated to the array.
     */
    public int card() {
        return _card;
    }

    /**
     * Set the cardinality of this array.
     */
    public void card(int card) {
        _card = card;
    }

    public boolean isArrayObject() {
        return true;
    }

    /*
     * ====================================================
     * -------------- representation methods --------------
     * ====================================================
     */
    /*
     * Return estimated size of the array: element size times cardinality
     */
    public int size() {
        // Element size times cardinality: an int array of 10 gives 40. A missing class, or an
        // unknown element type, gives 0.
        JArrayClass aclass = (JArrayClass)this.instanceOf();
        if (aclass==null) return 0;
        return aclass.elementSize()*_card;
    }
}
