/*
 * Records one timestamped value of a named property for an object, or for no object when object is
 * null. Each value created is appended to a public static list shared by all instances. When an
 * object is given, the value is also handed to that object. It plugs into the data framework
 * through a shared adapter and carries an int of slice membership info that is set from outside;
 * reset does nothing.
 */
package torrerio.models;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.PropertyValueDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;

public class PropertyValue implements Data
{

        protected long _time;
        protected Property _property;
        protected JObject _object;
        protected Object _value;
        protected int _sliceMembershipInfo;
        public static Vector _all = new Vector();

        public PropertyValue(long time, Property property, JObject object,
                        Object value) {
                _time = time;
                _property = property;
                _object = object;
                _value = value;
                if (object != null) // object may be null
                        object.addPropertyValue(this);
                _all.addElement(this);
        }

        public DataAdapter adapter() {
                return PropertyValueDataAdapter.type();
        }

        public static Enumeration all() {
                return _all.elements();
        }

        public JObject object() {
                return _object;
        }

        public Property property() {
                return _property;
        }

        public void reset(Slice slice) {
        }

        public void setSliceMembershipInfo(int info) {
                _sliceMembershipInfo = info;
        }

        public int sliceMembershipInfo() {
                return _sliceMembershipInfo;
        }

        public long time() {
                return _time;
        }

        public Object value() {
                return _value;
        }
}
