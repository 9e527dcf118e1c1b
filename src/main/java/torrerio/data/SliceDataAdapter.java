package torrerio.data;

/**
 * This class extends the dataadapter class and enables the query and
 * presentation opertaions on Slices.
 */

public class SliceDataAdapter extends AbstractDataAdapter {
    /**
     * Indices are chained, so adding a column in the middle renumbers the rest. _numAttributes is
     * LIVESIZE + 1, which is 11.
     */
    public static final int THIS = 0;
    public static final int NAME = THIS + 1;
    public static final int DEFINITION = NAME + 1;
    public static final int PARENTNAME = DEFINITION + 1;
    public static final int BASETIME = PARENTNAME + 1;
    public static final int ELAPSEDTIME = BASETIME + 1;
    public static final int NUMCALLS = ELAPSEDTIME + 1;
    public static final int NUMINSTANCES = NUMCALLS + 1;
    public static final int NUMLIVEINSTANCES = NUMINSTANCES + 1;
    public static final int TOTALSIZE = NUMLIVEINSTANCES + 1;
    public static final int LIVESIZE = TOTALSIZE + 1;

    //  Update the value below when you add or remove an attribute
    private static final int _numAttributes = LIVESIZE + 1;

    /**
     * Built during class initialization, which relies on _numAttributes being a compile-time
     * constant.
     */
    protected static SliceDataAdapter _type = new SliceDataAdapter();

    private SliceDataAdapter() {
        super(_numAttributes, "torrerio.data.Slice", THIS);
        defineColumn(THIS, "slice", "torrerio.data.Slice");
        defineColumn(NAME, "slice name", "java.lang.String");
        defineColumn(DEFINITION, "definition", "java.lang.String");
        defineColumn(PARENTNAME, "parent slice", "java.lang.String");
        defineColumn(BASETIME, "base time", "java.lang.Long");
        defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long");
        defineColumn(NUMCALLS, "number of calls", "java.lang.Integer");
        defineColumn(NUMINSTANCES, "number of instances", "java.lang.Integer");
        defineColumn(NUMLIVEINSTANCES, "number of live instances",
            "java.lang.Integer");
        defineColumn(TOTALSIZE, "total size of instances", "java.lang.Integer");
        defineColumn(LIVESIZE, "total size of live instances",
            "java.lang.Integer");

        // NAME can be queried but is not offered for display.
        _viewableAttributes = new int[] {
            THIS, DEFINITION, PARENTNAME, BASETIME, ELAPSEDTIME, NUMCALLS,
            NUMINSTANCES, NUMLIVEINSTANCES, TOTALSIZE, LIVESIZE
        };
        _defaultAttributes = new int[] {
            THIS, ELAPSEDTIME
        };
    }

    /**
     * Returns a dataset comprising of all the data in this adapter.
     */
    public DataSet all() {
        return new DataSet(type(), Slice.slices());
    }

    /**
     * Returns the given data object attributed in the specified column.
     */
    public Object getValueAt(Data object, int columnIndex) {
        Slice s = (Slice)object;

        switch (columnIndex) {
            case THIS:
                return s;
            case NAME:
                return s.name();
            case DEFINITION:
                return s.definition();
            case PARENTNAME:
                // A root slice has no parent and reports an empty string here, not null.
                return (s.parent() == null)? "": s.parent().name();
            case BASETIME:
                // The column labelled "base time" comes from cpuTime, and "cumulative time" comes
                // from timeOnStack. The labels differ from the method names.
                return new Long(s.cpuTime());
            case ELAPSEDTIME:
                return new Long(s.timeOnStack());
            case NUMCALLS:
                return new Integer(s.numCalls());
            case NUMINSTANCES:
                return new Integer(s.numInstances());
            case NUMLIVEINSTANCES:
                return new Integer(s.numLiveInstances());
            case TOTALSIZE:
                return new Integer(s.totalSize());
            case LIVESIZE:
                return new Integer(s.liveSize());
            default:
                return null;
        }
    }

    /**
     *  Returns the value of the given data object and attribute
     *  within the supplied slice context.
     * @exception torrerio.data.QueryEvaluationException is thrown in the event
     * of an invalid context.
     */
    public Object getValueAt(Data object, int columnIndex, Slice slice)
        throws QueryEvaluationException {
        Slice s = (Slice)object;

        // No column depends on a slice, so every index yields null.
        switch (columnIndex) {
            default:
                return null;
        }
    }

    /**
     * Returns the plural name of this data adapter. This string should have
     * no leading or trailing whitespace.
     */
    public String pluralName() {
        return "Slices";
    }

    /**
     * Returns a singleton representing this data adapter.
     */
    public static SliceDataAdapter type() {
        return _type;
    }

    /**
     * Returns  the name of this data adapter. This string should have
     * no leading or trailing whitespace.
     */
    public String typeName() {
        return "Slice";
    }

}
