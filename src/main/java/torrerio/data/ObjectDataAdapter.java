/*
 * Presents heap objects (JObject instances) as table rows. Columns are numbered attributes
 * declared in setup(), which both constructors call. The plain getValueAt reads identity, class,
 * lifetime, reference, size, finalization and contention data straight from the object. The slice
 * overload computes times, call counts, overpopulation and a field mutation rate, the last by
 * walking the object's invocations through the tree model. A protected constructor lets a subclass
 * reserve extra column slots beyond the 28 defined here.
 */
package torrerio.data;

import java.util.Enumeration;

import torrerio.entities.JObject;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tasks.Cast;
import torrerio.tasks.OverpopulationMetric;
import torrerio.tree.StdInvocation;
import torrerio.util.MyLong;
import torrerio.values.Value;

public class ObjectDataAdapter extends AbstractDataAdapter {
    public final static int THIS = 0; 
    public final static int ID = 1;
    public final static int CLASS = 2;
    public final static int CLASSNAME = 3;
    public final static int SHORTCLASSNAME = 4;
    public final static int ISLIVE = 5;
    public final static int ISCLASSOBJECT = 6;
    public final static int CREATIONTIME = 7;
    public final static int COLLECTIONTIME = 8;
    public final static int BASETIME = 9;
    public final static int ELAPSEDTIME = 10;
    public final static int NUMCALLS = 11;
    public final static int REFEREES = 12; 
    public final static int REFERANDS = 13; 
    public final static int GENERATION = 14; 
    public final static int LIFESPAN = 15;
    public final static int LATESTVALUE = 16;
    public final static int CONSTRUCTOR = 17;
    public final static int SIZE = 18;
    public final static int FIELDS_CHANGED = 19;
    public final static int OVERPOPULATION = 20;
    public final static int NUM_REFEREES = 21;
    public final static int NUM_REFERANDS = 22;
    public final static int IMMEDIATELY_FINALIZABLE = 23;
    public final static int CHAINED_FINALIZABLE = 24;
    public final static int CREATING_THREAD = 25;
    public final static int ONE_OFF = 26;
    public final static int MONITOR_CONTENTION = 27;
    /**
     * Protected so a subclass can size its own columns relative to this count.
     */
    protected final static int _numAttributes = 28;

    protected static ObjectDataAdapter _type = new ObjectDataAdapter();

    /**
     * For subclasses: the total column count is this class's 28 plus numExtraAttributes. setup()
     * defines only the base columns, so the extra slots are left for the subclass to define.
     */
    protected ObjectDataAdapter(int numExtraAttributes) {
	super(_numAttributes + numExtraAttributes, "torrerio.entities.JObject", THIS);
	setup();
    }

    private ObjectDataAdapter() {
	super(_numAttributes, "torrerio.entities.JObject", THIS);
	setup();
    }

    /**
     * Shared by both constructors so the base columns and attribute lists are identical whichever
     * one runs.
     */
    void setup() {
	defineColumn(THIS, "object", "torrerio.entities.JObject");
	defineColumn(ID, "id", "java.lang.Integer");
	defineColumn(CLASS, "class", "torrerio.entities.JClass");
	defineColumn(CLASSNAME, "class name", "java.lang.String");
	defineColumn(SHORTCLASSNAME, "short class name", "java.lang.String");
	defineColumn(ISLIVE, "is live", "java.lang.Boolean");
	defineColumn(ISCLASSOBJECT, "is class object", "java.lang.Boolean");
	defineColumn(CREATIONTIME, "creation time", "java.lang.Long");
	defineColumn(COLLECTIONTIME, "collection time", "java.lang.Long");
	defineColumn(BASETIME, "base time", "java.lang.Long", null, true);
	defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long", null, true);
	defineColumn(NUMCALLS, "number of calls", "java.lang.Integer", null, true);
	// These columns hold DataSets of JObject rows rather than scalar values.
	defineColumn(REFEREES, "refers to", "torrerio.data.DataSet", "torrerio.entities.JObject", false);
	defineColumn(REFERANDS, "referred to by", "torrerio.data.DataSet", "torrerio.entities.JObject", false);
	defineColumn(NUM_REFERANDS, "objects pointing to me", "java.lang.Integer");
	defineColumn(NUM_REFEREES, "objects I'm pointing to", "java.lang.Integer");
	defineColumn(GENERATION, "generation", "java.lang.Integer");
	defineColumn(LIFESPAN, "lifespan", "java.lang.Long");
	defineColumn(FIELDS_CHANGED, "field mutation rate", "java.lang.Double", null, true, true);
	defineColumn(OVERPOPULATION, "overpopulation", "java.lang.Float", null, true, true);
	defineColumn(CREATING_THREAD, "creating thread", "torrerio.entities.JThread");
	// The label is chosen once, when the column is defined; the value itself comes from
	// latestValue() either way.
	if (Torrerio.valuesEnabled())
	    defineColumn(LATESTVALUE, "latest value", "java.lang.String");
	else
	    defineColumn(LATESTVALUE, "<future feature>", "java.lang.String");
	defineColumn(CONSTRUCTOR, "constructor", "torrerio.tree.StdInvocation");
	defineColumn(SIZE, "size", "java.lang.Integer");
	defineColumn(IMMEDIATELY_FINALIZABLE, "finalizable?", "java.lang.Boolean");
	defineColumn(CHAINED_FINALIZABLE, "finalizable?", "java.lang.Boolean");
	defineColumn(ONE_OFF, "one off?", "java.lang.Boolean", null, true);

	// Typed as MyLong rather than Long; getValueAt never returns null for this column.
	defineColumn(MONITOR_CONTENTION, "monitor contention", "torrerio.util.MyLong");
	// CLASS, the reference sets, the reference counts, the constructor and the contention columns
	// are defined but not offered here.
	_viewableAttributes = new int[] { CLASSNAME, SHORTCLASSNAME, ID, ISCLASSOBJECT, BASETIME, ELAPSEDTIME, NUMCALLS, SIZE, ISLIVE, CREATING_THREAD, CREATIONTIME, COLLECTIONTIME, LIFESPAN, GENERATION, CHAINED_FINALIZABLE };
	_defaultAttributes = new int[] { CLASSNAME, ID, ELAPSEDTIME };
    }

    public DataSet all() {
	return new DataSet(type(), JObject.all());
    }
    
    public Object getValueAt(Data object, int columnIndex) {
	JObject o = (JObject)object;
	switch (columnIndex) {
	case THIS:
	    return o;
	case ID:
	    return new Integer(o.index());
	case CLASS:
	    return o.instanceOf();
	case CLASSNAME:
	    return o.instanceOf().name();
	case SHORTCLASSNAME:
	    return o.instanceOf().shortName();
	case ISLIVE:
	    return new Boolean(o.isLive());
	case ISCLASSOBJECT:
	    return new Boolean(o.isClassObject());
	case CREATIONTIME:
	    return new Long(o.creationTime());
	case COLLECTIONTIME:
	    return new Long(o.collectionTime());
	// A null enumeration yields a null cell, not an empty DataSet.
	case REFEREES: {
	    Enumeration refs = o.refs();
	    return (refs == null) ? null : new DataSet(type(), refs);
	}
	case REFERANDS: {
	    Enumeration referands = o.referands();
	    return (referands == null) ? null : new DataSet(type(), referands);
	}
	case GENERATION:
	    return new Integer(o.generation());
        case LIFESPAN:
	    // A negative lifespan is shown as an empty (null) cell instead of a number.
	    long lifespan = o.lifespan();
	    return(lifespan < 0 ? null : new Long(lifespan));
	case LATESTVALUE:
	    return(o.latestValue());
        case CONSTRUCTOR:
	    return(o.constructor());
	case SIZE:
	    return new Integer(o.size());
	case NUM_REFERANDS:
	    return new Integer(o.numReferands());
	case NUM_REFEREES:
	    return new Integer(o.numRefs());
	case IMMEDIATELY_FINALIZABLE:
	    // Uses the shared Boolean constants rather than allocating a new Boolean per cell.
	    if (o.isImmediatelyFinalizable())
		return Boolean.TRUE;
	    else
		return Boolean.FALSE;
	case CHAINED_FINALIZABLE:
	    if (o.isChainedFinalizable())
		return Boolean.TRUE;
	    else
		return Boolean.FALSE;
	case CREATING_THREAD:
	    return o.creatingThread();
	case MONITOR_CONTENTION:
	    {
		// A missing contention time is replaced by a fresh zero MyLong, so the cell always holds a
		// value.
		MyLong contentionTime = o.getMonitorContentionTime0();
		if(contentionTime == null)
		    contentionTime = new MyLong(0l);
		return contentionTime;
            }
	default:
	    return null;
	}
    }

    public Object getValueAt(Data object, int columnIndex, Slice slice) {
	JObject o = (JObject)object;
	switch (columnIndex) {
	case BASETIME:
	    return new Long(o.cpuTime(slice));
	case ELAPSEDTIME:
	    return new Long(o.timeOnStack(slice));
	case NUMCALLS:
	    return new Integer(o.numCalls(slice));
	case OVERPOPULATION:
	    return new Float(OverpopulationMetric.sharedInstance().rate(slice, o));
	case FIELDS_CHANGED: {
	    // Casts the single object to its invocations in the slice and fetches the tree model by
	    // its registered name. An invocation counts as changed only when both field snapshots
	    // exist and maybeEquals reports definitely false. A missing snapshot is not counted but
	    // still adds to the denominator.
	    DataSet thisObject = new DataSet(object);
	    DataSet allInvocations = Cast.cast(thisObject, slice, InvocationDataAdapter.type());
	    TreeModel treeModel = (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
	    // Held as a double so the later division is floating-point: 1 changed out of 4 invocations
	    // gives 0.25.
	    double numInvocations = allInvocations.getRowCount();
	    int numChanged = 0;
	    for (int i = 0; i < numInvocations; i++) { 
		StdInvocation inv = (StdInvocation)allInvocations.getObject(i);
		Value fieldValuesAtEnter = treeModel.fieldValuesAtEnter(inv);
		Value fieldValuesAtExit = treeModel.fieldValuesAtExit(inv);
		if ((fieldValuesAtEnter != null) && (fieldValuesAtExit != null) && (fieldValuesAtEnter.maybeEquals(fieldValuesAtExit).isFalse()))
		    numChanged++; 
	    }
	    // With no invocations the rate is 0.0; dividing 0 by 0.0 would give NaN.
	    if (numInvocations > 0)
		return new Double(numChanged / numInvocations);
	    else
		return new Double(0.0);

	}
	default:
	    return null;
	}
    }


    public String pluralName() {
	return "Objects";
    }

    public static ObjectDataAdapter type() {
	return _type;
    }

    public String typeName() {
	return "Object";
    }
}
