package torrerio.data;

import torrerio.models.PropertyValue;

/**
* This class enables the query and presentation operations on
* PropertyValue entities.
*/

public class PropertyValueDataAdapter extends AbstractDataAdapter {
    /**
     * Indices are chained, so inserting a column shifts every later one. _numAttributes follows as
     * OBJECTID + 1, which is 7.
     */
    public static final int THIS = 0;
    public static final int PROPERTYNAME = THIS + 1;
    public static final int TIME = PROPERTYNAME + 1;
    public static final int OBJECT = TIME + 1;
    public static final int VALUE = OBJECT + 1;
    public static final int OBJECTCLASSNAME = VALUE + 1;
    public static final int OBJECTID = OBJECTCLASSNAME + 1;

    //  Update the value below when you add or remove an column
    private static final int _numAttributes = OBJECTID + 1;

    /**
     * Constructed during class initialization. It can read _numAttributes only because that is a
     * compile-time constant.
     */
    protected static PropertyValueDataAdapter _type =
        new PropertyValueDataAdapter();

    private PropertyValueDataAdapter() {
        super(_numAttributes, "torrerio.models.PropertyValue", THIS);
        defineColumn(THIS, "this", "torrerio.models.PropertyValue");
        defineColumn(PROPERTYNAME, "property name", "java.lang.String");
        defineColumn(TIME, "time", "java.lang.Long");
        defineColumn(OBJECT, "object", "torrerio.entities.JObject");
        defineColumn(VALUE, "value", "java.lang.String");
        defineColumn(OBJECTCLASSNAME, "object class name", "java.lang.String");
        defineColumn(OBJECTID, "object id", "java.lang.Integer");
        // THIS and OBJECT can be queried but are not offered for display.
        _viewableAttributes = new int[] {
            OBJECTCLASSNAME, OBJECTID, PROPERTYNAME, VALUE, TIME
        };
        _defaultAttributes = new int[] {
            OBJECTCLASSNAME, OBJECTID, VALUE, TIME
        };
    }

    /**
     * Returns a dataset comprising all the data in this adapter, without
     * restriction.
     */
    public DataSet all() {
        return new DataSet(type(), PropertyValue.all());
    }

    /**
     * Returns the value of the specified column.
     */
    public Object getValueAt(Data object, int columnIndex) {
        PropertyValue v = (PropertyValue)object;
        switch (columnIndex) {
            case THIS:
                return v;
            case PROPERTYNAME:
                return v.property().name();
            case TIME:
                return new Long(v.time());
            case OBJECT:
                return v.object();
            case VALUE:
                return v.value();
            case OBJECTCLASSNAME:
                // Class name and id both go through v.object(), so they need a value whose object
                // is set.
                return v.object().instanceOf().name();
            case OBJECTID:
                return new Integer(v.object().index());
            default:
                return null;
        }
    }

    /**
     * Returns the value of the specified column but with restriction to the
     * supplied slice.
     * @exception torrerio.data.QueryEvaluationException is thrown in the event
     * of an invalid context.
     */
    public Object getValueAt(Data object, int columnIndex, Slice slice)
        throws QueryEvaluationException {
        // No column of this adapter depends on a slice, so every index yields null.
        PropertyValue v = (PropertyValue)object;
        switch (columnIndex) {
            default:
                return null;
        }
    }

    /**
     * Returns a string representing the plural name of this adapter.
     */
    public String pluralName() {
        return "Values";
    }

    /**
     * Returns a reference to the singleton representing this adapter.
     */
    public static PropertyValueDataAdapter type() {
        return _type;
    }

    /**
     * Returns a string representing the name of this adapter.
     */
    public String typeName() {
        return "Value";
    }
}
