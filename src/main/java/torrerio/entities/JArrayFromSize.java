/*
 * Array whose stored number is a byte count: size returns it, card divides it by the element size
 * (40 int bytes give 10), and card(int) changes nothing.
 */
package torrerio.entities;

public class JArrayFromSize extends JArray {
    
    JArrayFromSize(int oid, JClass clas, int index, int nBytes) {
        super(oid, clas, index, nBytes);
    }

    public int card() {
        JArrayClass aclass = (JArrayClass)this.instanceOf();
        if (aclass==null) return 0;
        // unknown element type has no element size
        if (aclass.elementSize()==0) return 0;
        return this.size()/aclass.elementSize();
    }
    
    public void card(int card) {
        return;
    }

    public boolean isArrayObject() {
        return true;
    }

    public int size() {
        return super.card();
    }
}
