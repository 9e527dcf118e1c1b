/*
 * Presents profiled methods (JMessage objects) as table rows whose columns are the numbered
 * attributes below. The constructor gives each column a label and a value type. The two-argument
 * getValueAt answers columns that do not depend on a time slice. The three-argument overload
 * answers times, call counts, return-value statistics, analysis rates and monitor contention
 * measured within a Slice. The columns defined with trailing extra arguments are exactly the ones
 * the slice overload answers. One shared instance is built at class load and handed out by type().
 */
package torrerio.data;

import torrerio.entities.Access;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.main.Torrerio;
import torrerio.statistics.TupleStatistics;
import torrerio.tasks.Cast;
import torrerio.tasks.CliffFinderAnalysis;
import torrerio.tasks.LoopOverheadAnalysis;
import torrerio.tasks.TriggerFinderAnalysis;
import torrerio.tasks.WrapperFinder;
import torrerio.ui.LiveConfiguration;
import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;

public class MessageDataAdapter extends AbstractDataAdapter {

    /**
     * Column indices shared by defineColumn, the viewable/default lists and both getValueAt
     * switches. They run without gaps from 0 to 28, so adding a column means adding a constant
     * here, a case in one switch and raising _numAttributes.
     */
    public final static int THIS = 0; 
    public final static int NAME = 1;
    public final static int SHORTNAME = 2;
    public final static int CLASS = 3;
    public final static int CLASSNAME = 4;
    public final static int SHORTCLASSNAME = 5;
    public final static int ISCONSTRUCTOR = 6;
    public final static int ISCLASSCONSTRUCTOR = 7;
    public final static int BASETIME = 8;
    public final static int ELAPSEDTIME = 9;
    public final static int NUMCALLS = 10;
    public final static int RETURN_FINALITY = 11;
    public final static int RETURN_DISTANCE = 12;
    public final static int ACCESS = 13;
    public final static int RETURN_TYPE = 14;
    public final static int CLIFF_FACTOR = 15;
    public final static int CLIFF_FACTOR_DEVIATION= 16;
    public final static int LOOP_FACTOR = 17;
    public final static int LOOP_FACTOR_DEVIATION= 18;
    public final static int TRIGGER_FACTOR = 19;
    public final static int TRIGGER_FACTOR_DEVIATION= 20;
    public final static int WRAPPER_FACTOR = 21;
    public final static int WRAPPER_FACTOR_DEVIATION= 22;
    public final static int SUPER = 23;
    public final static int SUPER_LENGTH= 24;
    public final static int SUPER_SAME= 25;
    public final static int NON_JAVA_SUPER_SAME = 26;
    public final static int SELF_MONITOR_CONTENTION = 27;
    public final static int SELF_MONITOR_CONTENTION_PER_INVOCATION = 28;
    private final static int _numAttributes = 29;

    /**
     * Built once at class load; the private constructor means this is the only instance, and
     * type() returns it.
     */
    protected static MessageDataAdapter _type = new MessageDataAdapter();

    private MessageDataAdapter() {
	// THIS is the column whose value is the row object itself; getValueAt returns m unchanged for
	// it.
	super(_numAttributes, "torrerio.entities.JMessage", THIS);
	defineColumn(THIS, "method", "torrerio.entities.JMessage");
	defineColumn(NAME, "method name", "java.lang.String");
	defineColumn(SHORTNAME, "short method name", "java.lang.String");
	defineColumn(CLASS, "class", "torrerio.entities.JClass");
	defineColumn(CLASSNAME, "class name", "java.lang.String");
	defineColumn(SHORTCLASSNAME, "short class name", "java.lang.String");
	defineColumn(ISCONSTRUCTOR, "is constructor", "java.lang.Boolean");
	defineColumn(ISCLASSCONSTRUCTOR, "is class constructor", "java.lang.Boolean");
	// From here on, columns declared with the extra null/true arguments are answered only by the
	// slice-taking getValueAt; the plain overload returns null for them.
	defineColumn(BASETIME, "base time", "java.lang.Long", null, true);
	defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long", null, true);
	defineColumn(NUMCALLS, "number of calls", "java.lang.Integer", null, true);
	defineColumn(RETURN_FINALITY, "return value finality", "java.lang.Double", null, true, true);
	defineColumn(RETURN_DISTANCE, "return value distance", "java.lang.Double", null, true, true);
	defineColumn(ACCESS, "qualifiers", "torrerio.entities.Access");
	defineColumn(RETURN_TYPE, "return type", "java.lang.String");
	defineColumn(CLIFF_FACTOR, "cliff factor", "java.lang.Float", null, true, true);
	defineColumn(CLIFF_FACTOR_DEVIATION, "cliff factor deviation", "java.lang.Float", null, true, true);
	defineColumn(LOOP_FACTOR, "loop factor", "java.lang.Float", null, true, true);
	defineColumn(LOOP_FACTOR_DEVIATION, "loop factor deviation", "java.lang.Float", null, true, true);
	defineColumn(TRIGGER_FACTOR, "trigger factor", "java.lang.Float", null, true, true);
	defineColumn(TRIGGER_FACTOR_DEVIATION, "trigger factor deviation", "java.lang.Float", null, true, true);
	defineColumn(WRAPPER_FACTOR, "wrapper factor", "java.lang.Float", null, true, true);
	defineColumn(WRAPPER_FACTOR_DEVIATION, "wrapper factor deviation", "java.lang.Float", null, true, true);
	defineColumn(SUPER, "superclass", "torrerio.entities.JClass");
	defineColumn(SUPER_LENGTH, "superlength", "java.lang.Integer");
	defineColumn(SUPER_SAME, "super has same?", "java.lang.Integer");
	defineColumn(NON_JAVA_SUPER_SAME, "super has same (non-java)?", "java.lang.Integer");
	defineColumn(SELF_MONITOR_CONTENTION, "monitor contention", "java.lang.Long", null, true);
	defineColumn(SELF_MONITOR_CONTENTION_PER_INVOCATION, "monitor contention per invoke", "java.lang.Long", null, true);

	// Columns offered for display. CLASS, SUPER, the return statistics and the analysis factors
	// are defined but not listed here.
	_viewableAttributes = new int[] { CLASSNAME, SHORTCLASSNAME, ACCESS, RETURN_TYPE, NAME, SHORTNAME, ISCONSTRUCTOR, ISCLASSCONSTRUCTOR, BASETIME, ELAPSEDTIME, NUMCALLS };
        // With advanced features on, the array grows by two and the contention columns are
        // appended after the existing entries, so 11 entries become 13 with the per-invocation
        // column first. The flag is read once, when the static instance is constructed.
        if (Torrerio.advancedFeaturesEnabled()) {
	    int[] newViewableAttributes = new int[_viewableAttributes.length + 2];
	    int i;
	    for (i = 0; i < _viewableAttributes.length; i++)
		newViewableAttributes[ i ] = _viewableAttributes[ i ];
	    newViewableAttributes[ i++ ] = SELF_MONITOR_CONTENTION_PER_INVOCATION;
	    newViewableAttributes[ i++ ] = SELF_MONITOR_CONTENTION;
	    _viewableAttributes = newViewableAttributes;
	}

	// Columns shown before the user picks any.
	_defaultAttributes = new int[] { CLASSNAME, NAME, ELAPSEDTIME };
    }

    public DataSet all() {
	// Wraps every known method in a DataSet typed by this adapter, so later lookups route back
	// through getValueAt here.
	return new DataSet(type(), JMessage.all());
    }

    public void buildMenu(MenuFactory menuFactory, Workspace w, Object menu) {
        // Adds nothing, not even the separator, unless the connection is live and at least one row
        // is selected; the live-value items then receive the current selection count and elements.
        if (Torrerio.connectionIsLive() && (!Torrerio.selectionModel().isEmpty())){
            menuFactory.addSeparator(menu);
            LiveConfiguration liveConfig = Torrerio.getLiveConfiguration(); 
            liveConfig.addLiveValuesMenuStuff(menuFactory, menu, Torrerio.selectionModel().numberOfSelections(), Torrerio.selectionModel().elements());
        }
    }

    /**
     * Slice-independent values. Any other index, including the slice-based columns, falls through
     * to null.
     */
    public Object getValueAt(Data object, int columnIndex) {
	JMessage m = (JMessage)object;
	switch (columnIndex) {
	case THIS:
	    return m;
	case NAME:
	    return m.toString();
	case SHORTNAME:
	    return m.name();
	case CLASS:
	    return m.implementor();
	case CLASSNAME:
	    return m.implementor().name();
	case SHORTCLASSNAME:
	    return m.implementor().shortName();
	case ISCONSTRUCTOR:
	    return new Boolean(m.isConstructor());
	case ISCLASSCONSTRUCTOR:
	    return new Boolean(m.isClassConstructor());
	case ACCESS:
	    return new Access(m.access());
	case RETURN_TYPE:
	    return m.returnType();
	case SUPER:
	    return m.implementor().superclass();
	// Counts ancestors by following superclass links until null. If the implementor's superclass
	// is B and B's superclass is A with no parent, the result is 2; a class with no superclass
	// gives 0.
	case SUPER_LENGTH: {
	    JClass clazz = m.implementor().superclass();
	    int length = 0;
	    while (clazz != null) {
		length++;
		clazz = clazz.superclass();
	    }
	    return new Integer(length);
	}
	// Counts methods in every ancestor whose name equals this method's short name. Only names are
	// compared, so each overload counts separately: two ancestors that each declare one same-named
	// method give 2.
	case SUPER_SAME: {
	    JClass clazz = m.implementor().superclass();
	    int num = 0;
	    while (clazz != null) {
		for (int i = 0; i < clazz.numberOfMethods(); i++) 
		    if (clazz.getMethod(i).name().equals(m.name())) 
			num++;
		clazz = clazz.superclass();
	    }
	    return new Integer(num);
	}
	case NON_JAVA_SUPER_SAME: {
	    JClass clazz = m.implementor().superclass();
	    int num = 0;
	    while (clazz != null) {
		// An indexOf of 0 means the name starts with the prefix, so ancestors named with a leading
		// "java/" or "sun/" contribute no matches. The walk still continues past them to their own
		// superclasses.
		if ((clazz.name().indexOf("java/") != 0) && (clazz.name().indexOf("sun/") != 0)) 
		    for (int i = 0; i < clazz.numberOfMethods(); i++) 
			if (clazz.getMethod(i).name().equals(m.name())) 
			    num++;
		clazz = clazz.superclass();
	    }
	    return new Integer(num);
	}
	default:
	    return null;
	}
    }

    /**
     * Values measured within the given slice; unlisted indices return null.
     */
    public Object getValueAt(Data object, int columnIndex, Slice slice) throws QueryEvaluationException {
	JMessage m = (JMessage)object;		
	switch (columnIndex) {
	case BASETIME:
	    return new Long(m.cpuTime(slice));
	case ELAPSEDTIME:
	    return new Long(m.timeOnStack(slice));
	case NUMCALLS:
	    return new Integer(m.numCalls(slice));
	case RETURN_FINALITY: {
	    // Wraps this one method in a DataSet, casts it to its invocations within the slice, and
	    // takes statistics over their return values. RETURN_DISTANCE repeats the same cast and
	    // statistics instead of sharing them, so each column pays the full cost.
	    DataSet thisMethod = new DataSet(object);
	    DataSet allInvocations = Cast.cast(thisMethod, slice, InvocationDataAdapter.type());
	    TupleStatistics stats = TupleStatistics.getReturnValueStatsFromInvocations(allInvocations);
	    return new Double(stats.finality());
	}
	case RETURN_DISTANCE: {
	    DataSet thisMethod = new DataSet(object);
	    DataSet allInvocations = Cast.cast(thisMethod, slice, InvocationDataAdapter.type());
	    TupleStatistics stats = TupleStatistics.getReturnValueStatsFromInvocations(allInvocations);
	    return new Double(stats.distance());
	}
	case CLIFF_FACTOR:
	    // Each factor column and its deviation column ask the same shared analysis object; the
	    // boolean selects the deviation (true) or the factor itself (false).
	    return new Float(CliffFinderAnalysis.sharedInstance().rate(slice, m, false));
	case CLIFF_FACTOR_DEVIATION:
	    return new Float(CliffFinderAnalysis.sharedInstance().rate(slice, m, true));
	case LOOP_FACTOR:
	    return new Float(LoopOverheadAnalysis.sharedInstance().rate(slice, m, false));
	case LOOP_FACTOR_DEVIATION:
	    return new Float(LoopOverheadAnalysis.sharedInstance().rate(slice, m, true));
	case TRIGGER_FACTOR:
	    return new Float(TriggerFinderAnalysis.sharedInstance().rate(slice, m, false));
	case TRIGGER_FACTOR_DEVIATION:
	    return new Float(TriggerFinderAnalysis.sharedInstance().rate(slice, m, true));
	case WRAPPER_FACTOR:
	    return new Float(WrapperFinder.sharedInstance().rate(slice, m, false));
	case WRAPPER_FACTOR_DEVIATION:
	    return new Float(WrapperFinder.sharedInstance().rate(slice, m, true));
	case SELF_MONITOR_CONTENTION:
	    return new Long(m.getMonitorSelfContentionTime(slice));
	// Zero calls returns 0 instead of dividing by zero. Otherwise the long division truncates: 10
	// units of contention over 3 calls gives 3.
	case SELF_MONITOR_CONTENTION_PER_INVOCATION: {
	    if (m.numCalls(slice) == 0)
		return new Long(0L);
	    else
		return new Long((m.getMonitorSelfContentionTime(slice) / m.numCalls(slice)));
	}
	default:
	    return null;
	}
    }


    /**
     * Labels used when the adapter's rows are named collectively (pluralName) or singly
     * (typeName).
     */
    public String pluralName() {
	return "Methods";
    }

    public static MessageDataAdapter type() {
	return _type;
    }

    public String typeName() {
	return "Method";
    }
}
