/*
 * Base for VM-identified entities: it keeps the VM-assigned id and an integer of slice membership
 * info that callers set and read, and subclasses override adapter and reset.
 */
package torrerio.entities;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.Slice;

/*
 * Torrerio root object.  All things identified by Java VM use this to model.
 */
public abstract class JElement implements Data {

    protected int _oid;

    protected int _sliceMembershipInfo;

    protected JElement(int oid) {
	_oid = oid;
	_sliceMembershipInfo = 0;
    }

    public DataAdapter adapter() {
	// Without an override there is no adapter, so callers get null.
	return null;
    }
    
    public void reset(Slice slice) {
    }

    public void setSliceMembershipInfo(int info) {
	_sliceMembershipInfo = info;
    }

    public int sliceMembershipInfo() {
	return _sliceMembershipInfo;
    }

    public String toString() {
	// The id prints as lowercase hex, so an oid of 255 prints as "0xff".
	return new StringBuffer("0x").append(Integer.toHexString(_oid)).toString();
    }
}
