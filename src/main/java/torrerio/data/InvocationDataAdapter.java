/*
 * Exposes recorded StdInvocation objects as rows of a queryable table, with each column identified
 * by one of the integer constants. The constructor registers every column's label and value type,
 * then chooses which columns may be displayed and which are displayed by default. getValueAt(Data,
 * int) answers columns that depend only on the invocation. getValueAt(Data, int, Slice) answers
 * those that need a slice, such as cumulative time, caller and callee sets, and analysis rates.
 * all() wraps the tree model's invocations, and type() hands out the one shared instance.
 */
package torrerio.data;

import torrerio.entities.Burst;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tasks.AllocatedObjectsTransformation;
import torrerio.tasks.CliffFinderAnalysis;
import torrerio.tasks.LoopOverheadAnalysis;
import torrerio.tasks.WrapperFinder;
import torrerio.tree.StdInvocation;
import torrerio.ui.LiveConfiguration;
import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;
import torrerio.util.MyLong;
import torrerio.util.SignatureParser;
import torrerio.util.TrinaryLogic;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.UnknownValue;
import torrerio.values.Value;
import torrerio.values.VoidValue;

public class InvocationDataAdapter extends AbstractDataAdapter
{

  /**
   * Each constant is used both as the index passed to defineColumn and as a case label in
   * getValueAt, so values must stay unique and below _numAttributes.
   */
  public static final int THIS = 0;
  public static final int METHOD = 1;
  public static final int SOURCEOBJECT = 2;
  public static final int TARGETOBJECT = 3;
  public static final int TARGETOBJECTCLASS = 4;
  public static final int METHODCLASS = 5;
  public static final int STARTTIME = 6;
  public static final int ENDTIME = 7;
  public static final int ELAPSEDTIME = 8;
  public static final int BASETIME = 9;
  public static final int CALLER = 10;
  public static final int INDIRECTCALLERS = 11;
  public static final int THISORINDIRECTCALLERS = 12;
  public static final int INDIRECTCALLEES = 13;
  public static final int THISORINDIRECTCALLEES = 14;
  public static final int THISORINDIRECTCALLEESORINDIRECTCALLERS = 15;
  public static final int THREAD = 16;
  public static final int VALUEBEFORE = 17;
  public static final int VALUEAFTER = 18;
  public static final int HASCALLEES = 19;
  public static final int METHODCLASSNAME = 20;
  public static final int METHODNAME = 21;
  public static final int TARGETOBJECTCLASSNAME = 22;
  public static final int TARGETOBJECTID = 23;
  public static final int THREADNAME = 24;
  public static final int ARGVALUES = 25;
  public static final int RETURNVALUE = 26;
  public static final int RAW_FIELDVALUES_BEFORE = 27;
  public static final int RAW_FIELDVALUES_AFTER = 28;
  public static final int FIELDVALUES_CHANGED = 29;
  public static final int BURST_ORIG = 30;
  public static final int BURST_TERM = 31;
  public static final int CALL_SITE = 32;
  public static final int RECONSTITUTED_OBJECT_VALUE_BEFORE = 33;
  public static final int RECONSTITUTED_OBJECT_VALUE_AFTER = 34;
  public static final int CLIFF_FACTOR = 35;
  public static final int LOOP_FACTOR = 36;
  public static final int CUMULATIVE_TRACING_OVERHEAD = 37;
  public static final int INTER_BURST_TIME = 38;
  public static final int AFTER_BURST_TIME = 39;
  public static final int BEFORE_BURST_TIME = 40;
  public static final int CLIFF_FACTOR_DEVIATION = 41;
  public static final int NUM_OBJECTS_ALLOCATED = 42;
  public static final int WRAPPER_FACTOR = 43;
  public static final int SELF_TRACING_OVERHEAD = 44;
  public static final int SELF_MONITOR_CONTENTION = 45;

  /**
   * This must stay one more than the highest column constant, 45, because it is passed as the
   * column count.
   */
  private static final int _numAttributes = 46;

private InvocationDataAdapter() {
  // Passes the column count, the class of the row objects, and THIS as the column that yields the
  // row itself.
  super(_numAttributes, "torrerio.tree.StdInvocation", THIS);

  defineColumn(THIS,                      "invocation", "torrerio.tree.StdInvocation");
  defineColumn(METHOD,                    "method", "torrerio.entities.JMessage");
  defineColumn(SOURCEOBJECT,              "source object", "torrerio.entities.JObject");
  defineColumn(TARGETOBJECT,              "target object", "torrerio.entities.JObject");
  defineColumn(TARGETOBJECTCLASS,         "target object class", "torrerio.entities.JClass");
  defineColumn(METHODCLASS,               "method class", "torrerio.entities.JClass");
  defineColumn(STARTTIME,                 "start time", "java.lang.Long");
  defineColumn(ENDTIME,                   "end time", "java.lang.Long");
  // The columns defined with trailing true, true flags are exactly the ones answered by the
  // slice-taking getValueAt; the plain getValueAt returns null for them.
  defineColumn(ELAPSEDTIME,               "cumulative time", "java.lang.Long", null, true, true);
  defineColumn(BASETIME,                  "base time", "java.lang.Long");
  defineColumn(CALLER,                    "caller", "torrerio.tree.StdInvocation");
  // The set-valued caller and callee columns hold DataSets that the slice-taking getValueAt builds
  // with this adapter's own type, matching the StdInvocation class named as the fourth argument.
  defineColumn(INDIRECTCALLERS,           "indirect callers", "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
  defineColumn(THISORINDIRECTCALLERS,     "this call or indirect callers", "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
  defineColumn(INDIRECTCALLEES,           "indirect callees", "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
  defineColumn(THISORINDIRECTCALLEES,     "this call or indirect callees",
               "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
  defineColumn(THISORINDIRECTCALLEESORINDIRECTCALLERS,
               "this call or indirect callees or indirect callers",
               "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
  defineColumn(THREAD,                    "thread", "torrerio.entities.JThread");
  defineColumn(ARGVALUES,                 "argument values", "torrerio.values.TupleValue");
  defineColumn(RETURNVALUE,               "return value", "torrerio.values.Value");
  defineColumn(RAW_FIELDVALUES_BEFORE,    "field values at enter", "torrerio.values.TupleValue");
  defineColumn(RAW_FIELDVALUES_AFTER,     "field values at exit", "torrerio.values.TupleValue");
  defineColumn(FIELDVALUES_CHANGED,       "field values changed?", "torrerio.util.TrinaryLogic");
  defineColumn(BURST_ORIG,                "enter burst", "torrerio.entities.Burst");
  defineColumn(BURST_TERM,                "exit burst", "torrerio.entities.Burst");
  defineColumn(RECONSTITUTED_OBJECT_VALUE_BEFORE, "semantic value at enter", "torrerio.values.Value", null, false, true);
  defineColumn(RECONSTITUTED_OBJECT_VALUE_AFTER, "semantic value at exit", "torrerio.values.Value", null, false, true);
  defineColumn(VALUEBEFORE,               "Property of object before", "java.lang.String");
  defineColumn(VALUEAFTER,                "Property of object after", "java.lang.String");
  defineColumn(HASCALLEES,                "has callees", "java.lang.Boolean");
  defineColumn(METHODCLASSNAME,           "method class name", "java.lang.String");
  defineColumn(METHODNAME,                "method name", "java.lang.String");
  defineColumn(TARGETOBJECTCLASSNAME,     "target object class name", "java.lang.String");
  defineColumn(TARGETOBJECTID,            "target object id", "java.lang.Integer");
  defineColumn(THREADNAME,                "thread name", "java.lang.String");
  defineColumn(CALL_SITE,                 "call site", "java.lang.String");
  defineColumn(CUMULATIVE_TRACING_OVERHEAD, "cumulative tracing overhead", "java.lang.Long");
  defineColumn(SELF_TRACING_OVERHEAD,     "self tracing overhead", "java.lang.Long");
  defineColumn(INTER_BURST_TIME,          "inter-burst time", "java.lang.Long");
  defineColumn(AFTER_BURST_TIME,          "after-burst time", "java.lang.Long");
  defineColumn(BEFORE_BURST_TIME,         "before-burst time", "java.lang.Long");
  defineColumn(CLIFF_FACTOR,              "cliff factor", "java.lang.Float", null, true, true);
  defineColumn(LOOP_FACTOR,               "loop factor", "java.lang.Float", null, true, true);
  defineColumn(CLIFF_FACTOR_DEVIATION,    "cliff factor deviation", "java.lang.Double", null, true, true);
  defineColumn(NUM_OBJECTS_ALLOCATED,     "allocated objects", "java.lang.Integer", null, true, true);
  defineColumn(WRAPPER_FACTOR,            "wrapper factor", "java.lang.Float", null, true, true);
  defineColumn(SELF_MONITOR_CONTENTION,   "self monitor contention", "torrerio.util.MyLong");

  // These 22 columns are offered for display in every configuration. Other defined columns, such
  // as SOURCEOBJECT or INTER_BURST_TIME, still have values but are not listed.
  _viewableAttributes = new int[]{METHODCLASSNAME,
                                  METHODNAME,
                                  TARGETOBJECTCLASSNAME,
                                  TARGETOBJECTID,
                                  THREADNAME,
                                  STARTTIME,
                                  ENDTIME,
                                  BASETIME,
                                  ELAPSEDTIME,
                                  HASCALLEES,
                                  CALLER,
                                  CALL_SITE,
                                  VALUEBEFORE,
                                  VALUEAFTER,
                                  ARGVALUES,
                                  RETURNVALUE,
                                  RAW_FIELDVALUES_BEFORE,
                                  RAW_FIELDVALUES_AFTER,
                                  FIELDVALUES_CHANGED,
                                  BURST_ORIG,
                                  BURST_TERM,
                                  NUM_OBJECTS_ALLOCATED,
                                 };
  // Advanced mode appends five columns, making 27. The check runs once, when the shared instance
  // is built at class initialization, so changing the mode later does not change the list.
  if (Torrerio.advancedFeaturesEnabled()) {
    int[] newViewableAttributes = new int[_viewableAttributes.length + 5];
    int i;
    for (i = 0; i < _viewableAttributes.length; i++) {
      newViewableAttributes[i] = _viewableAttributes[i];
    }
    newViewableAttributes[i++] = RECONSTITUTED_OBJECT_VALUE_BEFORE;
    newViewableAttributes[i++] = RECONSTITUTED_OBJECT_VALUE_AFTER;
    newViewableAttributes[i++] = CUMULATIVE_TRACING_OVERHEAD;
    newViewableAttributes[i++] = SELF_TRACING_OVERHEAD;
    newViewableAttributes[i++] = SELF_MONITOR_CONTENTION;
    _viewableAttributes = newViewableAttributes;
  }

  _defaultAttributes = new int[] {METHODCLASSNAME, METHODNAME, STARTTIME, ELAPSEDTIME};
}

public DataSet all() {
  // Builds a new DataSet on every call over whatever the tree model holds at that moment; nothing
  // is cached.
  TreeModel treeModel = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
  return new DataSet(type(), treeModel.all());
}

public void buildMenu(MenuFactory factory, Workspace workspace, Object menu) {
  // Menu items are added only while connected to a live session with at least one selection;
  // otherwise the menu is left untouched, separator included.
  if (Torrerio.connectionIsLive() && !Torrerio.selectionModel().isEmpty()) {
    factory.addSeparator(menu);

    LiveConfiguration liveConfig = Torrerio.getLiveConfiguration();

    // Passes the selection count and its elements, so the added items act on the current
    // selection.
    liveConfig.addLiveValuesMenuStuff(factory, menu,
                                      Torrerio.selectionModel().numberOfSelections(),
                                      null,
                                      Torrerio.selectionModel().elements());
  }
}

public Object getValueAt(Data object, int columnIndex) {
  // The row must be a StdInvocation. Unknown indices, and the columns that need a slice, fall to
  // the default case and give null.
  StdInvocation inv = (StdInvocation)object;
  switch (columnIndex) {
    case THIS: {
      return inv;
    }
    case METHOD: {
      return inv.message();
    }
    case SOURCEOBJECT: {
      // The source object is the caller's target object. A root invocation has no caller, so the
      // result is null.
      return inv.caller() == null ? null : inv.caller().object();
    }
    case TARGETOBJECT: {
      return inv.object();
    }
    case TARGETOBJECTCLASS:
      return inv.object().instanceOf();
    case METHODCLASS: {
      return inv.implementor();
    }
    case STARTTIME: {
      return new Long(inv.start());
    }
    case ENDTIME: {
      return new Long(inv.end());
    }
    case BASETIME: {
      return new Long(inv.cpuTime());
    }
    case THREAD: {
      return inv.thread();
    }
    case VALUEBEFORE: {
      // Slot 0 of the stored values backs the "before" column and slot 1 backs the "after" column.
      return inv.value(0);
    }
    case VALUEAFTER: {
      return inv.value(1);
    }
    case CALLER: {
      return inv.caller();
    }
    case HASCALLEES: {
      return new Boolean(inv.hasCallees());
    }
    case METHODCLASSNAME: {
      return inv.implementor().name();
    }
    case METHODNAME: {
      // Uses the message's toString, whereas CALL_SITE below uses the caller message's name().
      return inv.message().toString();
    }
    case TARGETOBJECTCLASSNAME: {
      return inv.object().instanceOf().name();
    }
    case TARGETOBJECTID: {
      return new Integer(inv.object().index());
    }
    case THREADNAME: {
      return inv.thread().toString();
    }
    case ARGVALUES: {
      // Returns the recorded argument values when present. When none were captured, it falls back
      // to ArgumentsTupleValue's default for this invocation.
      Value argValues = inv.argValues();
      if (argValues != null) {
        return argValues;
      }
      else {
        return ArgumentsTupleValue.defaultValueIfUnknown(inv);
      }

    }
    case RETURNVALUE: {
      // There are three outcomes. A recorded return value comes first. With nothing recorded, a
      // signature returning void gives the shared void value. Anything else gives the shared
      // unknown value, so an unrecorded result of a non-void method is never shown as void.
      Value returnValue = inv.returnValue();
      if (returnValue != null) {
        return returnValue;
      }
      else if (SignatureParser.returnsVoid(inv.message().signature())) {
        return VoidValue.sharedInstance();
      }
      else {
        return UnknownValue.sharedInstance();
      }
    }
    case RAW_FIELDVALUES_BEFORE: {
      // Uses the same fallback as the arguments. This column reads the entry snapshot;
      // RAW_FIELDVALUES_AFTER reads the exit snapshot.
      Value fieldValues = inv.fieldValuesAtEnter();
      if (fieldValues != null) {
        return fieldValues;
      }
      else {
        return FieldsTupleValue.defaultValueIfUnknown(inv);
      }
    }
    case RAW_FIELDVALUES_AFTER: {
      Value fieldValues = inv.fieldValuesAtExit();
      if (fieldValues != null) {
        return fieldValues;
      }
      else {
        return FieldsTupleValue.defaultValueIfUnknown(inv);
      }
    }
    case FIELDVALUES_CHANGED: {
      Value fieldValuesAtEnter = inv.fieldValuesAtEnter();
      Value fieldValuesAtExit = inv.fieldValuesAtExit();
      // The two snapshots are compared only when both were recorded. Otherwise the result is the
      // "not sure" state rather than a guess of changed or unchanged. Equal snapshots mean
      // unchanged.
      if (fieldValuesAtEnter != null && fieldValuesAtExit != null) {
        TrinaryLogic equal = fieldValuesAtEnter.maybeEquals(fieldValuesAtExit);
        // maybeEquals answers "equal?", so its definite answers are inverted to answer "changed?":
        // true becomes False and false becomes True. Any undecided answer is returned unchanged.
        return equal.isTrue() ? TrinaryLogic.False() : (equal.isFalse() ? TrinaryLogic.True() : equal);
      }
      else {
        return TrinaryLogic.notsure();
      }
    }
    case BURST_ORIG: {
      return inv.originatingBurst();
    }
    case BURST_TERM: {
      return inv.terminatingBurst();
    }
    case RECONSTITUTED_OBJECT_VALUE_BEFORE:
    case RECONSTITUTED_OBJECT_VALUE_AFTER: {
      // One branch serves both semantic-value columns. Only the snapshot differs: entry for
      // BEFORE, exit for AFTER.
      FieldsTupleValue fieldValues;
      if (columnIndex == RECONSTITUTED_OBJECT_VALUE_BEFORE) {
        fieldValues = inv.fieldValuesAtEnter();
      }
      else {
        fieldValues = inv.fieldValuesAtExit();
      }
      try {
        // The target object's class rebuilds a value from the object, the chosen raw field
        // snapshot and the invocation. A snapshot that was never recorded is passed as null.
        Value value = inv.object().instanceOf().reconstitute(inv.object(), fieldValues,
                                                             inv);
        if (value == null) {
          // A null reconstruction shows as an empty string, while an exception thrown during
          // reconstruction gives null, so the two cases stay distinguishable.
          return "";
        }
        return value;
      }
      catch (Exception e) {
        return null;
      }
    }

    case CALL_SITE: {
      if (inv.caller() != null) {
        return "" + inv.caller().implementor() + "." + inv.caller().message().name()
                  + ":" + inv.getLineNumber();
      } else {
        // A root invocation has no caller and gets the fixed marker "--root--" instead.
        return "--root--";
      }
    }

    case CUMULATIVE_TRACING_OVERHEAD: {
      // CUMULATIVE_TRACING_OVERHEAD reads the invocation's total tracing overhead, while
      // SELF_TRACING_OVERHEAD below reads only its own.
      return new Long(inv.getTotalTracingOverhead());
    }

    case INTER_BURST_TIME: {
      // Passes both the entering burst and the exiting burst of this invocation to Burst, which
      // measures the dead time between them.
      return new Long(Burst.interBurstDeadTime(inv.originatingBurst(),
                                               inv.terminatingBurst()));
    }

    case AFTER_BURST_TIME: {
      return new Long(Burst.afterBurstDeadTime(inv));
    }

    case BEFORE_BURST_TIME: {
      return new Long(Burst.beforeBurstDeadTime(inv));
    }

    case SELF_TRACING_OVERHEAD: {
      return new Long(inv.getMyTracingOverhead());
    }

    case SELF_MONITOR_CONTENTION: {
      MyLong selfContentionTime = inv.getMonitorSelfContentionTime0();
      // A missing contention time reads as a MyLong of zero rather than null.
      if (selfContentionTime == null) {
        selfContentionTime = new MyLong(0);
      }
      return selfContentionTime;
    }

    default:
      return null;
  }
}

public Object getValueAt(Data object, int columnIndex, Slice slice) throws QueryEvaluationException {
  // Every value here is computed with the given slice. The DataSet cases wrap the returned
  // invocations in this adapter's type so they can be queried like any invocation set; other
  // indices give null.
  StdInvocation inv = (StdInvocation)object;
  switch (columnIndex) {
    case ELAPSEDTIME:
      return new Long(inv.timeOnStack(slice));
    case INDIRECTCALLERS: {
      return new DataSet(type(), inv.indirectCallers(slice));
    }
    case THISORINDIRECTCALLERS: {
      return new DataSet(type(), inv.thisOrIndirectCallers(slice));
    }
    case INDIRECTCALLEES: {
      return new DataSet(type(), inv.indirectCallees(slice));
    }
    case THISORINDIRECTCALLEES: {
      return new DataSet(type(), inv.thisOrIndirectCallees(slice));
    }
    case THISORINDIRECTCALLEESORINDIRECTCALLERS: {
      return new DataSet(type(), inv.thisOrIndirectCalleesOrIndirectCallers(slice));
    }
    case CLIFF_FACTOR: {
      // Each analysis is the single shared instance of its class, asked about this invocation
      // under the slice.
      return new Float(CliffFinderAnalysis.sharedInstance().rate(slice, inv));
    }
    case LOOP_FACTOR: {
      return new Double(LoopOverheadAnalysis.sharedInstance().rate(slice, inv));
    }
    case CLIFF_FACTOR_DEVIATION: {
      return new Float(CliffFinderAnalysis.sharedInstance().deviationFromMean(slice, inv));
    }
    case NUM_OBJECTS_ALLOCATED: {
      // Counts the objects that AllocatedObjectsTransformation attributes to this invocation under
      // the slice.
      return new Integer(AllocatedObjectsTransformation.numAllocatedObjects(inv, slice));
    }
    case WRAPPER_FACTOR: {
      return new Float(WrapperFinder.sharedInstance().rate(slice, inv));
    }

    default:
      return null;
  }
}

/**
 * pluralName names a set of rows; typeName, below, names a single row.
 */
public String pluralName() {
  return "Invocations";
}

public static InvocationDataAdapter type() {
  return _type;
}
/**
 * This is the sole instance, built at class initialization through the private constructor, which
 * is where the advanced-mode check is read.
 */
protected static InvocationDataAdapter _type = new InvocationDataAdapter();

public String typeName() {
  return "Invocation";
}

}
