/*
 * Presents packages (JPackage objects) as table rows. Name, short name and parent come from the
 * plain getValueAt. Aggregate times, call counts, instance counts and sizes come from the slice
 * overload, and unlisted indices return null from both. Like the other adapters, it has one static
 * instance, returned by type().
 */
package torrerio.data;

import torrerio.entities.JPackage;

public class PackageDataAdapter extends AbstractDataAdapter {

    public final static int THIS = 0; 
    public final static int NAME = 1;
    public final static int SHORTNAME = 2;
    public final static int PARENT = 3;
    public final static int PACKAGES = 4;
    public final static int CLASSES = 5;
    public final static int BASETIME = 6;
    public final static int ELAPSEDTIME = 7;
    public final static int NUMCALLS = 8;
    public final static int METHODBASETIME = 9;
    public final static int METHODELAPSEDTIME = 10;
    public final static int NUMMETHODCALLS = 11;
    public final static int NUMINSTANCES = 12;
    public final static int NUMLIVEINSTANCES = 13;
    public final static int TOTALSIZE = 14;
    public final static int LIVESIZE = 15;
    /**
     * Indices run from 0 to 15, so this is one more than the highest.
     */
    private final static int _numAttributes = 16;

    protected static PackageDataAdapter _type = new PackageDataAdapter();

    private PackageDataAdapter() {
	super(_numAttributes, "torrerio.entities.JPackage", THIS);
	defineColumn(THIS, "package", "torrerio.entities.JPackage");
	defineColumn(NAME, "package name", "java.lang.String");
	defineColumn(SHORTNAME, "short package name", "java.lang.String");
	defineColumn(PARENT, "parent package", "torrerio.entities.JPackage");
	// The subpackage and class columns hold DataSets of JPackage and JClass rows.
	defineColumn(PACKAGES, "subpackages", "torrerio.data.DataSet", "torrerio.entities.JPackage", true);
	defineColumn(CLASSES, "classes", "torrerio.data.DataSet", "torrerio.entities.JClass", true, true);
	defineColumn(BASETIME, "base time", "java.lang.Long", null, true);
	defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long", null, true);
	defineColumn(NUMCALLS, "number of calls", "java.lang.Integer", null, true);
	defineColumn(METHODBASETIME, "base time (methods)", "java.lang.Long", null, true);
	defineColumn(METHODELAPSEDTIME, "cumulative time (methods)", "java.lang.Long", null, true);
	defineColumn(NUMMETHODCALLS, "number of calls (methods)", "java.lang.Integer", null, true);
	defineColumn(NUMINSTANCES, "number of instances", "java.lang.Integer", null, true);
	defineColumn(NUMLIVEINSTANCES, "number of live instances", "java.lang.Integer", null, true);
	defineColumn(TOTALSIZE, "total size of instances", "java.lang.Integer", null, true);
	defineColumn(LIVESIZE, "size of live instances", "java.lang.Integer", null, true);

	// Every defined column except THIS, PARENT and the two DataSet columns.
	_viewableAttributes = new int[] { NAME, SHORTNAME, BASETIME, ELAPSEDTIME, NUMCALLS, METHODBASETIME, METHODELAPSEDTIME, NUMMETHODCALLS, NUMINSTANCES, NUMLIVEINSTANCES, TOTALSIZE, LIVESIZE };
	_defaultAttributes = new int[] { NAME, ELAPSEDTIME };
    }

    public DataSet all() {
	return new DataSet(type(), JPackage.all());
    }

    public Object getValueAt(Data object, int columnIndex) {
	JPackage p = (JPackage)object;
	switch (columnIndex) {
	case THIS:
	    return p;
	case NAME:
	    return p.name();
	case SHORTNAME:
	    return p.shortName();
	case PARENT:
	    return p.parent();
	default:
	    return null;
	}
    }

    /**
     * Every value is measured within the slice passed in, so the same package yields different
     * numbers for different slices.
     */
    public Object getValueAt(Data object, int columnIndex, Slice slice) throws QueryEvaluationException {
	JPackage p = (JPackage)object;		
	switch (columnIndex) {
	case BASETIME:
	    return new Long(p.cpuTime(slice));
        case ELAPSEDTIME:
            return new Long(p.timeOnStack(slice));
	case NUMCALLS:
	    return new Integer(p.numCalls(slice));
	// The "(methods)" columns use separate accessors from BASETIME, ELAPSEDTIME and NUMCALLS
	// above, so the two groups are reported side by side.
	case METHODBASETIME:
	    return new Long(p.methodCpuTime(slice));
        case METHODELAPSEDTIME:
            return new Long(p.methodTimeOnStack(slice));
	case NUMMETHODCALLS:
	    return new Integer(p.numMethodCalls(slice));
	// Instance counts and sizes are also slice-based; the live variants use their own accessors.
	case NUMINSTANCES:
	    return new Integer(p.numberOfInstances(slice));
	case NUMLIVEINSTANCES:
	    return new Integer(p.numberOfLiveInstances(slice));
	case TOTALSIZE:
	    return new Integer(p.totalSize(slice));
	case LIVESIZE:
	    return new Integer(p.liveSize(slice));
	default:
	    return null;
	}
    }

    public String pluralName() {
	return "Packages";
    }

    /**
     * Returns the single instance built at class load; the private constructor allows no other.
     */
    public static PackageDataAdapter type() {
	return _type;
    }

    public String typeName() {
	return "Package";
    }
}
