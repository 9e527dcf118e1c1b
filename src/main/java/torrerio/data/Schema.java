package torrerio.data;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.main.Torrerio;

/**
 * This class contains an enumeration of the dataadapters known to the system.
 */

public class Schema {
    protected Vector _adapters = new Vector();

    public Schema() {
        // Adapters are shared singletons, and this order is the order adapters() yields. The value
        // adapter is listed only when Torrerio.valuesEnabled() is true at construction.
        _adapters.addElement(ClassDataAdapter.type());
        _adapters.addElement(ObjectDataAdapter.type());
        _adapters.addElement(MessageDataAdapter.type());
        _adapters.addElement(ThreadDataAdapter.type());
        _adapters.addElement(InvocationDataAdapter.type());
        _adapters.addElement(SliceDataAdapter.type());
        _adapters.addElement(PackageDataAdapter.type());
        if (Torrerio.valuesEnabled())
            _adapters.addElement(PropertyValueDataAdapter.type());

        _adapters.addElement(InvocationGroupDataAdapter.type());
        _adapters.addElement(BurstDataAdapter.type());
    }

    /**
     * Returns an enumeration of the data adapters that make up the schema.
     */
    public Enumeration adapters() {
        return _adapters.elements();
    }

}
