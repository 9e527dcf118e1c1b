package torrerio.data;

import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;

/**
 * An adapter for JThread entities.
 */

public class ThreadDataAdapter extends AbstractDataAdapter {
    /**
     * Indices are chained, so inserting a column shifts every later one. _numAttributes is
     * CALLING_CONTEXT__METHOD + 1, which is 12.
     */
    public static final int THIS = 0;
    public static final int NAME = THIS + 1;
    public static final int ELAPSEDTIME = NAME + 1;
    public static final int BASETIME = ELAPSEDTIME + 1;
    public static final int NUMCALLS = BASETIME + 1;
    public static final int THREADOBJECT = NUMCALLS + 1;
    public static final int THREADOBJECTCLASS = THREADOBJECT + 1;
    public static final int THREADOBJECTID = THREADOBJECTCLASS + 1;
    public static final int CALLING_CONTEXT__THREAD = THREADOBJECTID + 1;
    public static final int CALLING_CONTEXT__CLASS =
        CALLING_CONTEXT__THREAD + 1;
    public static final int CALLING_CONTEXT__OBJECT =
        CALLING_CONTEXT__CLASS + 1;
    public static final int CALLING_CONTEXT__METHOD =
        CALLING_CONTEXT__OBJECT + 1;

    //  Update the value below when you add or remove a column
    private static final int _numAttributes = CALLING_CONTEXT__METHOD + 1;

    /**
     * Constructed during class initialization, so the constructor's Torrerio.getComponent call
     * runs the first time this class is used.
     */
    protected static ThreadDataAdapter _type = new ThreadDataAdapter();

    protected TreeModel _treeModel;

    private ThreadDataAdapter() {
        super(_numAttributes, "torrerio.entities.JThread", THIS);
        defineColumn(THIS, "thread", "torrerio.entities.JThread");
        defineColumn(NAME, "thread name", "java.lang.String");
        // Time and call counts depend on a slice. Only the slice overload computes them; the plain
        // overload returns null for these columns.
        defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long",
            null, true);
        defineColumn(BASETIME, "base time", "java.lang.Long", null, true);
        defineColumn(NUMCALLS, "number of calls", "java.lang.Integer",
            null, true);
        defineColumn(THREADOBJECT, "thread object", "torrerio.entities.JObject");
        defineColumn(THREADOBJECTCLASS, "thread object class",
            "torrerio.entities.JClass");
        defineColumn(THREADOBJECTID, "thread object id", "java.lang.Integer");
        defineColumn(CALLING_CONTEXT__THREAD, "calling thread",
            "torrerio.entities.JThread");
        defineColumn(CALLING_CONTEXT__CLASS, "calling class",
            "torrerio.entities.JClass");
        defineColumn(CALLING_CONTEXT__OBJECT, "calling object",
            "torrerio.entities.JObject");
        defineColumn(CALLING_CONTEXT__METHOD, "calling method",
            "torrerio.entities.JMessage");

        // THIS, THREADOBJECT and the calling-context columns can be queried but are not offered
        // for display.
        _viewableAttributes = new int[] {
            NAME, ELAPSEDTIME, BASETIME, NUMCALLS, THREADOBJECTCLASS,
            THREADOBJECTID
        };
        _defaultAttributes = new int[] {
            NAME, ELAPSEDTIME
        };

        _treeModel = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
    }

    /**
     * Returns a dataset comprising all the data in this adapter, without
     * restriction.
     */
    public DataSet all() {
        return new DataSet(type(), JThread.all());
    }

    /**
     * Returns the value of the given entity the specified column without
     * restriction to any particular slice.
     */
    public Object getValueAt(Data object, int columnIndex) {
        JThread t = (JThread)object;
        switch (columnIndex) {
            case THIS:
                return t;
            case NAME:
                return t.toString();
            case THREADOBJECT:
                return t.threadObject();
            case THREADOBJECTCLASS:
                // A thread without a thread object yields null for both class and id instead of
                // failing.
                JObject to = t.threadObject();
                return (to == null)? null: to.instanceOf();
            case THREADOBJECTID:
                JObject o = t.threadObject();
                return (o == null)? null: new Integer(o.index());
            case CALLING_CONTEXT__THREAD:
                return t.invokingThread();
            case CALLING_CONTEXT__CLASS:
                return t.invokingClass();
            case CALLING_CONTEXT__OBJECT:
                return t.invokingObject();
            case CALLING_CONTEXT__METHOD:
                return t.invokingMethod();
            default:
                return null;
        }
    }

    /**
     *  Returns the value of the specified column, for the object passing
     *  through the supplied slice.
     * @exception torrerio.data.QueryEvaluationException is thrown in the event
     * of an invalid context.
     */
    public Object getValueAt(Data object, int columnIndex, Slice slice)
        throws QueryEvaluationException {
        JThread t = (JThread)object;
        switch (columnIndex) {
            // Figures are limited to the supplied slice, so the same thread can show different
            // values in different slices.
            case ELAPSEDTIME:
                return new Long(t.timeOnStack(slice));
            case BASETIME:
                return new Long(t.cpuTime(slice));
            case NUMCALLS:
                return new Integer(t.numCalls(slice));
            default:
                return null;
        }
    }

    /**
     * Returns a string representing this adapter in the plural string.
     */
    public String pluralName() {
        return "Threads";
    }

    /**
     * Returns a singleton representing this adapter.
     */
    public static ThreadDataAdapter type() {
        return _type;
    }

    /**
     * Returns a string representing this adapter in the singular case.
     */
    public String typeName() {
        return "Thread";
    }

}
