package torrerio.data;

import java.util.Enumeration;

import torrerio.entities.JArrayClass;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.entities.JPackage;

/**
 * Adapter for JClass items; use the singleton from type(). Attribute indices run from 0 to 26.
 */
public class ClassDataAdapter extends AbstractDataAdapter {

  /**
   * This attribute refers to the class itself.
   */
  public static final int THIS = 0;

  /**
   * Fully qualified class name
   */
  public static final int NAME = 1;

  /**
   * unqualified class name
   */
  public static final int SHORTNAME = 2;

  /**
   * Instance size
   */
  public static final int INSTANCESIZE = 3;

  /**
   * Is array
   */
  public static final int ISARRAY = 4;

  /**
   * CPU time in code
   */
  public static final int BASETIME = 5;

  /**
   * Time on stack
   */
  public static final int ELAPSEDTIME = 6;

  /**
   * Call count
   */
  public static final int NUMCALLS = 7;

  /**
   * CPU time in methods
   */
  public static final int METHODBASETIME = 8;

  /**
   * Time on stack within methods
   */
  public static final int METHODELAPSEDTIME = 9;

  /**
   * Method call count
   */
  public static final int NUMMETHODCALLS = 10;

  /**
   * Objects belonging to this class.
   */
  public static final int OBJECTS = 11;

  /**
   * Methods (messages) within this class.
   */
  public static final int METHODS = 12;

  /**
   * Methods on stack within this class.
   */
  public static final int ACTIVEMETHODS = 13;

  /**
   * Number of instances.
   */
  public static final int NUMINSTANCES = 14;

  /**
   * Number of live instances.
   */
  public static final int NUMLIVEINSTANCES = 15;

  /**
   * Number of methods.
   */
  public static final int NUMMETHODS = 16;

  /**
   * Number of methods on stack.
   */
  public static final int NUMACTIVEMETHODS = 17;

  /**
   * Total size of instances.
   */
  public static final int TOTALSIZE = 18;

  /**
   * Total size of live instances.
   */
  public static final int LIVESIZE = 19;

  /**
   * Package
   */
  public static final int PACKAGE = 20;

  /**
   * Package name
   */
  public static final int PACKAGENAME = 21;

  /**
   * Does it have a finalizer?
   */
  public static final int HAS_FINALIZER = 22;

  /**
   * Number of instances to be finalized
   */
  public static final int FINALIZABLE_INSTANCES = 23;

  /**
   * Number of instances in all but the newest generation
   */
  public static final int OLDEST_INSTANCES = 24;

  /**
   * Number of instances in the newest generation
   */
  public static final int NEWEST_INSTANCES = 25;

  /**
   * Superclass
   */
  public static final int SUPERCLASS = 26;

  /**
   * Total number of attributes a class has
   */
  private static final int _numAttributes = 27;

  /**
   * The singleton
   */
  protected static ClassDataAdapter _type = new ClassDataAdapter();

  /**
   * Constructor is private so you can't construct instances of this class;
   * instead use the _type field for all purposes.
   */
  private ClassDataAdapter() {
    // This registers JClass with this adapter and makes attribute THIS (0) the class itself.
    super(_numAttributes, "torrerio.entities.JClass", THIS);

    defineColumn(THIS, "class", "torrerio.entities.JClass");
    defineColumn(NAME, "class name", "java.lang.String");
    defineColumn(SHORTNAME, "short class name", "java.lang.String");
    defineColumn(INSTANCESIZE, "instance size", "java.lang.Integer");
    defineColumn(ISARRAY, "is array", "java.lang.Boolean");
    defineColumn(BASETIME, "base time", "java.lang.Long", null, true);
    defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long", null, true);
    // The explicit false gives the same result as the five-argument form.
    defineColumn(NUMCALLS, "number of calls", "java.lang.Integer", null, true, false);
    defineColumn(METHODBASETIME, "base time (methods)", "java.lang.Long", null, true);
    defineColumn(METHODELAPSEDTIME, "cumulative time (methods)", "java.lang.Long", null, true);
    defineColumn(NUMMETHODCALLS, "number of calls (methods)", "java.lang.Integer", null, true);
    // The three DataSet-valued columns name their element class and are the only ones besides
    // NUMMETHODS and NUMACTIVEMETHODS with caching recommended.
    defineColumn(OBJECTS, "objects", "torrerio.data.DataSet", "torrerio.entities.JObject", true, true);
    defineColumn(METHODS, "methods", "torrerio.data.DataSet", "torrerio.entities.JMessage", true, true);
    defineColumn(ACTIVEMETHODS, "active methods", "torrerio.data.DataSet", "torrerio.entities.JMessage", true, true);
    defineColumn(NUMINSTANCES, "number of instances", "java.lang.Integer", null, true);
    defineColumn(NUMLIVEINSTANCES, "number of live instances", "java.lang.Integer", null, true);
    defineColumn(NUMMETHODS, "number of methods", "java.lang.Integer", null, true, true);
    defineColumn(NUMACTIVEMETHODS, "number of active methods", "java.lang.Integer", null, true, true);
    defineColumn(TOTALSIZE, "total size of instances", "java.lang.Integer", null, true);
    defineColumn(LIVESIZE, "total size of live instances", "java.lang.Integer", null, true);
    defineColumn(PACKAGE, "package", "torrerio.entities.JPackage");
    defineColumn(PACKAGENAME, "package name", "java.lang.String");
    defineColumn(HAS_FINALIZER, "has finalizer?", "java.lang.Boolean");
    // This column is not slice-dependent. Its value is recounted over every instance on each call.
    defineColumn(FINALIZABLE_INSTANCES, "finalizable instances", "java.lang.Integer");
    // These two are declared slice-dependent, so they are reached only through the slice overload,
    // which ignores the slice for them.
    defineColumn(OLDEST_INSTANCES, "oldest instances", "java.lang.Integer", null, true);
    defineColumn(NEWEST_INSTANCES, "newest instances", "java.lang.Integer", null, true);
    defineColumn(SUPERCLASS, "superclass", "torrerio.entities.JClass");

    // THIS, PACKAGE, HAS_FINALIZER, the DataSet columns and the method counts are defined but not
    // offered in tables.
    _viewableAttributes = new int[] {
      NAME, SHORTNAME, PACKAGENAME, SUPERCLASS,
      INSTANCESIZE, ISARRAY, BASETIME, ELAPSEDTIME,
      NUMCALLS, METHODBASETIME, METHODELAPSEDTIME,
      NUMMETHODCALLS, NUMINSTANCES, NUMLIVEINSTANCES,
      TOTALSIZE, LIVESIZE, FINALIZABLE_INSTANCES,

      OLDEST_INSTANCES, NEWEST_INSTANCES
    };
    // The property only has to be set; its value is not read. Both default sets are subsets of
    // _viewableAttributes.
    if (System.getProperty ("POP_LITE") != null) {
      _defaultAttributes =
        new int[] {NAME, NUMINSTANCES, OLDEST_INSTANCES, NEWEST_INSTANCES};
    } else {    
      _defaultAttributes = new int[] {NAME, ELAPSEDTIME};
    }
  }

  /*
   * @see torrerio.data.DataAdapter#all()
   */
  public DataSet all() {
    return new DataSet(type(), JClass.all());
  }

  /*
   * @see torrerio.data.AbstractDataAdapter#getValueAt(torrerio.data.Data, int)
   */
  public Object getValueAt(Data row, int attribute) {
    // A row that is not a JClass throws ClassCastException.
    JClass jc = (JClass)row;
    switch (attribute) {
      case THIS:
        return jc;
      case NAME:
        return jc.name();
      case SHORTNAME:
        return jc.shortName();
      case INSTANCESIZE:
        return new Integer (jc.instanceSize());
      case ISARRAY:
        // The answer comes from the runtime class of the JClass object, not from a stored flag.
        return new Boolean (jc instanceof JArrayClass);
      case PACKAGE:
        return jc.packag();
      case PACKAGENAME:
        // A class with no package gives a null name rather than an exception.
        JPackage p = jc.packag();
        return p == null ? null : p.name();
      case HAS_FINALIZER:
        return jc.hasFinalizer() ? Boolean.TRUE : Boolean.FALSE;
      case FINALIZABLE_INSTANCES:
        // Counts every instance for which isChainedFinalizable is true. The cost grows with the
        // number of instances.
        int num = 0;
        for (Enumeration e = jc.instances().elements(); e.hasMoreElements(); ) {
          JObject o = (JObject) e.nextElement();
          if (o.isChainedFinalizable()) num++;
        }
        return new Integer(num);
      case SUPERCLASS:
        return jc.superclass();
      // SLICE_DEPENDENT properties are not obtainable with this.
      default:
        // Slice-dependent attributes and unknown indices both land here.
        return null;
    }
  }

  /*
   * @see torrerio.data.AbstractDataAdapter#getValueAt(torrerio.data.Data, int, torrerio.data.Slice)
   */
  public Object getValueAt(Data row, int attribute, Slice slice) throws QueryEvaluationException {
    JClass jc = (JClass)row;
    switch (attribute) {
      case BASETIME:
        return new Long(jc.cpuTime(slice));
      case ELAPSEDTIME:
        return new Long(jc.timeOnStack(slice));
      case NUMCALLS:
        return new Integer(jc.numCalls(slice));
      case METHODBASETIME:
        return new Long(jc.methodCpuTime(slice));
      case METHODELAPSEDTIME:
        return new Long(jc.methodTimeOnStack(slice));
      case NUMMETHODCALLS:
        return new Integer(jc.numMethodCalls(slice));
      case OBJECTS:
        return jc.instances(slice);
      case METHODS:
        return jc.messages(slice);
      case ACTIVEMETHODS:
        return jc.activeMessages(slice);
      case NUMINSTANCES:
        return new Integer(jc.numberOfInstances(slice));
      case NUMLIVEINSTANCES:
        return new Integer(jc.numberOfLiveInstances(slice));
      case NUMMETHODS:
        return new Integer(jc.numberOfMethods(slice));
      case NUMACTIVEMETHODS:
        return new Integer(jc.numberOfActiveMethods(slice));
      case TOTALSIZE:
        return new Integer(jc.totalSize(slice));
      case LIVESIZE:
        return new Integer(jc.liveSize(slice));
      // These do not depend on the slice.
      case OLDEST_INSTANCES:
        return new Integer( jc.numberOfInstancesInOldGenerations ());
      case NEWEST_INSTANCES:
        return new Integer( jc.numberOfInstancesInNewestGeneration ());
      // Slice-independent attributes such as NAME return null here. Choose the overload with
      // isColumnSliceDependent.
      default:
        return null;
    }
  }

  /*
   * @see torrerio.data.DataAdapter#typeName()
   */
  public String typeName() {
    return "Class";
  }

  /*
   * @see torrerio.data.DataAdapter#pluralName()
   */
  public String pluralName() {
    return "Classes";
  }

  /**
   * Singleton access method
   */
  public static ClassDataAdapter type() {
    return _type;
  }

}
