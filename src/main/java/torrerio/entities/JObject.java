package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.Property;
import torrerio.models.PropertyValue;
import torrerio.models.TreeModel;
import torrerio.tree.Invocation;
import torrerio.tree.InvocationCalleeEnumerator;
import torrerio.tree.StdInvocation;
import torrerio.util.MyLong;
import torrerio.values.DataflowNodeType;
import torrerio.values.JObjectValue;

/**
 * Object in VM.
 */
public class JObject extends JElement implements JObjectValue {

    /**
     * UNKNOWN means not yet computed. Once a status is set it is cached and never reset here, even
     * if references change later.
     */
    final static byte FINALIZER_STATUS_UNKNOWN = 0;

    final static byte FINALIZER_STATUS_IMMEDIATELY = 1;

    final static byte FINALIZER_STATUS_CHAINED = 2;

    final static byte FINALIZER_STATUS_NOT = 3;

    byte _finalizerStatus = FINALIZER_STATUS_UNKNOWN;

    /**
     * Placeholder object used when the real one isn't known.
     */
    public static JObject unknown;

    // ----------------------------------- STATIC DATA --------------------------------------------

    /**
     * All objects known.
     */
    private static Vector _allObjects = new Vector();

    /**
     * Static, so they cover all objects: any addRef invalidates the referand lists of every
     * object.
     */
    private static boolean _validReferands = false;

    // ----------------------------------- DATA -----------------------------

    private Vector /* JObject */          _refs;
    private Vector /* JObject */          _referands;

    private static GenerationModel _generationModel;

    /**
     * Constructors are computed once for all objects, on the first constructor() call.
     */
    private static byte _validConstructor = 0;


    /**
     * The index of the object within its class.
     */
    protected int              _index;

    /**
     * The class from which this object is instantiated.
     */
    protected JClass           _objectClass;

    protected Vector           _propertyValues;

    /**
     * Time of creation.
     */
    protected long             _creationTime = 0;

    /**
     * Time of garbage collection.
     */
    protected long             _collectionTime = 0;

    /**
     * The thread which first instantiated me.
     */

    protected JThread _creatingThread;

    /**
     * True: this is a class object.
     */
    protected byte              _classobject = 0;

    /**
     * Filled for every object by calculateConstructor, not by this object itself.
     */
    protected StdInvocation _constructor;

    /**
     * Per-slice stats.
     */
    protected Vector _sliceData/* JObjectSliceData */;

    /**
     * To avoid cyclic calculation when method is recursive.
     */
    private int _activeCount;
    
    protected byte _multiplethreads;

    /**
     * Every object registers in _allObjects and is never removed. _sliceData starts empty until
     * reset(Slice) fills a slot.
     */
    public JObject(int oid) {
	super(oid);
	_objectClass = JClass.unknown;
	_index = 0;
	_allObjects.addElement(this);
	_activeCount = 0;
	_sliceData = new Vector(1);
	_propertyValues = null;
    }

    JObject(int oid, JClass clas, int index) {
	super(oid);
	_objectClass = clas;
	_index = index;
	_allObjects.addElement(this);
	_activeCount = 0;
	_sliceData = new Vector(1);
	_propertyValues = null;
    }

    public DataAdapter adapter() {
	return ObjectDataAdapter.type();
    }

    public void addPropertyValue(PropertyValue propertyValue) {
	if (_propertyValues == null) {
	    _propertyValues = new Vector();
	}
	_propertyValues.addElement(propertyValue);
    }

    /**
     * Add someone I point to.
     * No effect if already there.
     */
    public void addRef(JObject o) {
	// contains is a linear scan, so a duplicate ref is ignored at O(n) cost.
	if (_refs == null) {
	    _refs = new Vector();
	}
	if (!_refs.contains(o)) {
	    _refs.addElement(o);
	    _validReferands = false;
	}
    }

    /**
     * Called when I'm pointed to by o.
     */
    protected void addReferand(JObject o) {
	if (_referands == null) {
	    _referands = new Vector();
	}
	// No duplicate check here; the referand lists are only built by calculateReferands.
	_referands.addElement(o);
    }

    /**
     * Add myself to a class.
     * Assigns _index.
     */
    public void addToClass(JClass clas) {
	_objectClass = clas;
	// The index is read before adopt(this), so it is the class's instance count at that moment.
	_index = clas.numberOfInstances();
	clas.adopt(this);
    }

    /**
     * @return all objects known.
     */
    public static Enumeration all() {
	return _allObjects.elements();
    }

    /**
     * @return _allObjects
     */
    public static Vector allObjects() { return _allObjects; }

    /**
     * Make clas my class and reset my index.
     */
    public void becomeClassObject(JClass clas) {
	_index = 0;
	_objectClass = clas;
    }

    /**
     * Walks every thread's invocation tree. Threads without a root are skipped. If an object has
     * several constructor calls, the last one enumerated wins.
     */
    protected static void calculateConstructor() {
	TreeModel treeModel = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
	Enumeration threads = JThread.all();
	while (threads.hasMoreElements()) {
	    JThread thread = (JThread)threads.nextElement();
	    Invocation root = (StdInvocation)treeModel.root(thread);
	    if (root == null) {
		continue;
	    }
	    InvocationCalleeEnumerator ie = new InvocationCalleeEnumerator(root, true);
	    while (ie.hasMoreElements()) {
		StdInvocation inv = (StdInvocation)ie.nextElement();
		if (inv.message() instanceof JConstructor) {
		    inv.object().constructor(inv);
		}
	    }
	}
    }

    public synchronized void calculateReferands() {
	if (_validReferands) return;

	// Every run clears the existing lists, then inverts every object's refs into referands.
	Enumeration allobjects = all();
	while (allobjects.hasMoreElements()) {
	    JObject o = (JObject)allobjects.nextElement();
	    o.clearReferands();
	}

	allobjects = all();
	while (allobjects.hasMoreElements()) {
	    JObject o = (JObject)allobjects.nextElement();
	    int nrrefs = o.numRefs();
	    for (int i=0; i<nrrefs; i++) {
		JObject ref = o.ref(i);
		ref.addReferand(o);
	    }
	}
	_validReferands = true;
    }

    protected void clearReferands() {
	_referands = null;
    }

    public void clearRefs() {
	_refs = null;
    }

    /**
     * @return time at which I was garbage collected.
     */
    public long collectionTime() { return _collectionTime; }

    /**
     * Refs are dropped once collected, so numRefs is 0 and pointsTo returns false afterwards.
     */
    public void collectionTime(long time) {
	_collectionTime=time;

	// don't need references any more
	_refs = null;
    }

    public StdInvocation constructor() {
        if (_validConstructor == 0) {
            calculateConstructor();
            _validConstructor = 1;
        }
	return _constructor;
    }


    public void constructor(StdInvocation inv) {
        _constructor = inv;
    }

    /**
     * CPU time recorded for me in a slice.
     */
    public long cpuTime(Slice slice) { return sliceData(slice).cpuTime(); }

    public JThread creatingThread() { return _creatingThread; }

    public void creatingThread(JThread thread) { _creatingThread = thread; }

    /**
     * @return time at which I was created.
     */
    public long creationTime() { return _creationTime; }

    public void creationTime(long time) { _creationTime = time; }

    /**
     * @return Collection time less last-use time.
     */
    public long dragTime() {
        return collectionTime() - getLastUseTime();
    }

    public void endComputation() {
        _activeCount--;
        if (_activeCount < 0) {
            _activeCount = 0;
            System.err.println("Warning: internal Torrerio error.  _activeCount < 0  for " + this);
        }
    }

    /**
     * @return -1 for never; else return minimum number of reference hops before some object
     * of JClass
     * is reached.
     */
    public int eventuallyPointedToBy(JClass clazz) {
    	return eventuallyPointedToBy(clazz, new Hashtable(), 0);
    }

    /**
     * @return -1 for never; else return minimum number of reference hops before some object
     * of JClass
     * is reached.
     */
    int eventuallyPointedToBy(JClass clazz, Hashtable seen, int distanceSoFar) {
	// Depth-first over referands. A referand whose class is exactly clazz (a subclass does not
	// match) ends the search at distanceSoFar + 1.
	for (int i = 0; i < numReferands(); i++) {
	    JObject o = referand(i);
	    if (o.instanceOf() == clazz) return distanceSoFar + 1;
	    if (seen.get(o) == null) {
		seen.put(o, o);
		int distance = o.eventuallyPointedToBy(clazz, seen, distanceSoFar + 1);
		if (distance != -1) return distance;
	    }
	}
	return -1;
    }

    public String fullName() {
	return new StringBuffer().append(instanceOf()).append(": ").append(toString()).toString();
    }

    /**
     * Which generation I was created in.
     * See GenerationModel.java for details.
     */
    public int generation() { return generationModel().generation(creationTime()); }

    /**
     * @return the generation model in use.
     */
    public static GenerationModel generationModel() {
	// Fetched once and cached for all objects.
	if (_generationModel == null) {
	    _generationModel = (GenerationModel)Torrerio.getComponent("torrerio.models.GenerationModel");
	}
	return _generationModel;
    }

    /**
     * @return the whichField'th field, including fields of superclasses.
     */
    public JField getFieldIncludingInherited(int whichField) {
        // Walks up the superclasses, subtracting each class's count until the index fits. E.g. own
        // class has 3 fields and whichField is 4: the superclass's field 1 is used. For JVMPI
        // traces only nonstatic fields count.
        JClass clazz = instanceOf();
        while (clazz != null) {
	    if (isClassObject()) {
		if (whichField < clazz.numStaticFields()) {
		    break;
		}
		whichField -= clazz.numStaticFields();
	    } else {
		if (Torrerio.traceIsJVMPI()) {
		    if (whichField < clazz.numNonstaticFields()) break;
		    whichField -= clazz.numNonstaticFields();
		} else {
		    if (whichField < clazz.numFields()) break;
		    whichField -= clazz.numFields();
		}
	    }
            clazz = clazz.superclass();
        }
	if (isClassObject()) {
	    // j counts the static fields seen so far, so the whichField'th static field is returned.
	    int j = 0;
	    for (int i = 0; i < clazz.numFields(); i++) {
		if (clazz.field(i).isStatic()) j++;
		if ((j - 1) == whichField) {
		    return clazz.field(i);
		}
	    }
	    return null;
	} else {
	    if (Torrerio.traceIsJVMPI()) {
		// j counts the nonstatic fields seen so far, so the whichField'th nonstatic field is returned.
		int j = 0;
		for (int i = 0; i < clazz.numFields(); i++) {
		    if (!clazz.field(i).isStatic()) {
			if (j == whichField) {
			    return clazz.field(i);
			}
			j++;
		    }
		}
		return null;
	    }
	    return clazz.field(whichField);
	}
    }

    public long getFirstUseTime() { return -1; }

    public JObject getJObject() { return this; }

    /**
     * -1 when no first use is known.
     */
    public long getLagTime() {
        if (getFirstUseTime() == -1) {
            return -1;
        }
        return getFirstUseTime()- creationTime();
    }

    public long getLastUseTime() { return -1; }

    /**
     * The time between the first use and the last use.
     * -1 means it has no known uses.
     */
    public long getUseTime() {
        // Math.max keeps the result from going below -1.
        return Math.max(-1, getLastUseTime() - getFirstUseTime());
    }

    /**
     * Increase count of calls.
     */
    public void incrCalls(int i, int slice) {
        sliceData(slice).incrCalls(i);
    }

    public void incrCpuTime(long delta, int slice) {
	sliceData(slice).incrCpuTime(delta);
    }

    public void incrTimeOnStack(long delta, int slice) {
	// Only the outermost active call adds time, so recursion isn't counted twice.
	if (_activeCount == 1) {
	    sliceData(slice).incrTimeOnStack(delta);
	}
    }

    /**
     * The index among all objects in my class.
     */
    public int index() {
        return _index;
    }

    /**
     * @return The class from which I was instantiated.
     */
    public JClass instanceOf() { return _objectClass; }

    /**
     * @return true if I am an array object.
     */
    public boolean isArrayObject() {
	return false;
    }

    /**
     * @return true if I am a class object.
     */
    public  boolean isClassObject() {
	if (_classobject == 1) return true;
        return false;
    }

    /**
     * @return isImmediatelyFinalizable || every object pointing to me is chained finalizable
     */
    public boolean isChainedFinalizable() {
	if (_finalizerStatus == FINALIZER_STATUS_UNKNOWN) {
	    calculateFinalizableStatus(new Hashtable());
	}
	if (_finalizerStatus == FINALIZER_STATUS_CHAINED) return true;
	if (_finalizerStatus == FINALIZER_STATUS_IMMEDIATELY) return true;
	return false;
    }

    public boolean isInstanceOfIncludingInherited(JClass clazz) {
        JClass myClazz = instanceOf();
        // Compares class identity along the superclass chain; interfaces are not consulted.
        while (myClazz != null) {
	    if (myClazz == clazz) {
	        return true;
	    }
	    myClazz = myClazz.superclass();
        }
        return false;
    }

    public boolean isLive() {
	// A collection time of 0 means not yet collected. A collected object still counts as live if
	// it is only reachable through finalizers.
	if (collectionTime() == 0) {
	    return true;
	}
	if (isChainedFinalizable()) {
	    return true;
	}
	return false;
    }

    boolean calculateIsImmediatelyFinalizable() {
	// Having no referands is not finalizable. Every referand must be exactly the finalizer class.
	if (numReferands() == 0) return false;
	for (int i = 0; i < numReferands(); i++) {
	    if (referand(i).instanceOf() != JClass.javaLangRefFinalizer()) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Uses values:
     * JObject.FINALIZER_STATUS_IMMEDIATELY,
     * JObject.FINALIZER_STATUS_CHAINED,
     * JObject.FINALIZER_STATUS_NOT
     */
    byte calculateFinalizableStatus(Hashtable seen) {
	// Order matters: the immediate test comes first, so an object with no referands falls to NOT,
	// not CHAINED.
	if (calculateIsImmediatelyFinalizable()) {
	    _finalizerStatus = FINALIZER_STATUS_IMMEDIATELY;
	    return _finalizerStatus;
	}
	if (numReferands() == 0) {
	    _finalizerStatus = FINALIZER_STATUS_NOT;
	    return _finalizerStatus;
	}
	// ensure no infinite recursion
	seen.put(this, this);
	for (int i = 0; i < numReferands(); i++) {
	    // A referand already in seen gives NOT; this also ends cycles. Statuses computed for
	    // visited referands stay cached on them.
	    if (seen.get(referand(i)) != null) {
		_finalizerStatus = FINALIZER_STATUS_NOT;
		return _finalizerStatus;
	    }
	    byte childStatus = referand(i).calculateFinalizableStatus(seen);
	    
	    if (childStatus == FINALIZER_STATUS_NOT) {
		_finalizerStatus = FINALIZER_STATUS_NOT;
		return _finalizerStatus;
	    }
	}
	_finalizerStatus = FINALIZER_STATUS_CHAINED;
	return _finalizerStatus;
    }

    /**
     * @return True only if every object pointing to me is a finalizer.
     */
    public boolean isImmediatelyFinalizable() {
	if (_finalizerStatus == FINALIZER_STATUS_UNKNOWN) {
	    calculateFinalizableStatus(new Hashtable());
	}
	if (_finalizerStatus == FINALIZER_STATUS_IMMEDIATELY) {
	    return true;
	} else {
	    return false;
	}
    }

    public Object latestValue() {

	// Assumes values were appended in time order, so the last one is the latest.
	if (_propertyValues == null || _propertyValues.size() == 0) return null;

	return ((PropertyValue) _propertyValues.lastElement()).value();
    }

    /**
     * @return collection time less creation time.
     */
    public long lifespan() {
        return collectionTime() - creationTime();
    }

    public boolean multipleThreads() {
	if (_multiplethreads == 1) {
	    return true;
	} else {
	    return false;
	}
    }

    public void multipleThreads(boolean set) {
	_multiplethreads = (byte)(set? 1 : 0);
    }

    public int numCalls(Slice slice) { return sliceData(slice).numCalls(); }

    /**
     * @return number of my fields: static ones for a class object, nonstatic ones otherwise.
     */
    public int numFields() {
	if (isClassObject()) {
	    return instanceOf().numStaticFields();
	} else {
	    return instanceOf().numNonstaticFields();
	}
    }

    /**
     * @return number of fields, including those of all superclasses.
     */
    public int numFieldsIncludingInherited() {
        int total = 0;
        JClass clazz = instanceOf();
	if (isClassObject()) {
	    while (clazz != null) {
		total += clazz.numStaticFields();
		clazz = clazz.superclass();
	    }
	} else {
	    while (clazz != null) {
		total += clazz.numFields();
		if (Torrerio.traceIsJVMPI()) {
		    total -= clazz.numStaticFields();
		}
		clazz = clazz.superclass();
	    }
	}
        return total;
    }

    /**
     * @return Number of objects that point to me.
     */
    public int numReferands() {
	if (!_validReferands) {
	    calculateReferands();
	}
	if (_referands == null) return 0;
	return _referands.size();
    }

    /**
     * @return number of objects pointed to.
     */
    public int numRefs() {
	if (_refs ==null) return 0;
	return _refs.size();
    }

    /**
     * @return True if I pointed to other at any time in my life.
     */
    public boolean pointsTo(JObject other) {
	if (numRefs() > 0) {
	    Enumeration e = refs();
	    while (e.hasMoreElements()) {
	        JObject kid = (JObject)e.nextElement();
        	if (kid == other) return true;
	    }
	}
	return false;
    }

    /**
     * Hook for reporting a use of this object; records nothing here.
     */
    public void reportUse(StdInvocation inv, DataflowNodeType type) {
        getFirstUseTime();
    }

    /**
     * @return the ith object that I point to.
     */
    public JObject ref(int i) {
	// No null check: numRefs() must be positive first.
	return (JObject)_refs.elementAt(i);
    }

    /**
     * @return the ith object that points to me.
     */
    public JObject referand(int i) {
	// Relies on numReferands() or referands() having built the list first.
	return (JObject)_referands.elementAt(i);
    }

    /**
     * @return Enumeration of JObjects that point to me.
     */
    public Enumeration referands() {
	if (!_validReferands) {
	    calculateReferands();
	}
	// Returns null rather than an empty enumeration when nothing points here.
	return _referands ==null ? null : _referands.elements();
    }

    /**
     * @return Enumeration of JObjects referred to by me.  (eg. array elements)
     */
    public Enumeration refs() {
	// Returns null when there are no refs.
	return _refs ==null ? null : _refs.elements();
    }

    public void reset(Slice slice) {
	int sliceId = slice.id();
        JObjectSliceData objectSliceData = null;
        // Grows _sliceData to hold this id (setSize pads with nulls), creates the slot if missing,
        // then resets it.
        if (_sliceData.size() < sliceId+1
                   || (objectSliceData = (JObjectSliceData)_sliceData.elementAt(sliceId)) == null) {
            objectSliceData = new JObjectSliceData();
            if (_sliceData.size() < sliceId+1) {
                _sliceData.setSize(sliceId+1);
            }
            _sliceData.setElementAt(objectSliceData, sliceId);
        }
        objectSliceData.reset();
    }

    public void setClassObject(boolean value) {
	_classobject = (byte)(value? 1 : 0);
    }

    /**
     * @return size of my instances in bytes; 0 for class objects.
     */
    public int size() {
	// 0 for class objects and for objects with no class.
	if (_objectClass == null || _classobject == 1)
	    return 0;
        else
	    return _objectClass.instanceSize();
    }

    protected JObjectSliceData sliceData(int slice) {
        // An out-of-range slice is reported and falls back to slice 0. A slot padded by setSize
        // but never reset is null.
        if (slice >= _sliceData.size()) {
            System.err.println("JObject.sliceData:: requested slice " + slice + " too large. Expected < " + _sliceData.size());
            return (JObjectSliceData)_sliceData.elementAt(0);
        } else {
            return (JObjectSliceData)_sliceData.elementAt(slice);
        }
    }

    protected JObjectSliceData sliceData(Slice slice) {
	// No range check: reset(slice) must have run first, or elementAt throws.
	return (JObjectSliceData)_sliceData.elementAt(slice.id());
    }

    public void startComputation() {
	_activeCount++;
    }

    public long timeOnStack(Slice slice) { return sliceData(slice).timeOnStack(); }

    public String toString() {
        // Shows the index within the class, not the oid.
        return Integer.toString(_index);
    }

    /**
     * Save heap memory by Trimming _refs to be as small as possible.
     */
    public void trimRefsToSize() {
	if (_refs != null)
	    _refs.trimToSize();
    }

    public PropertyValue value(long time, Property property, long when) {

	if (_propertyValues == null || _propertyValues.size() == 0) return null;

	// A when of 1 searches for the succeeding value; anything else for the preceding one.

	PropertyValue pv=null;
	// Binary search assumes values are sorted by time. On exit i is the last probe, e.g. times 10,
	// 20, 30 and time 25 end at 30. The forward search keeps 30; the backward one steps to 20.
	int size = _propertyValues.size();
	int high = size - 1;
	int low = 0;
	int i = -1;
	while (high >= low) {
	    i = (high + low) / 2;
	    pv = (PropertyValue)_propertyValues.elementAt(i);
	    if (pv.time() < time) {
		low = i + 1;
	    } else {
		high = i - 1;
	    }
	}
	if (when == 1) {
	    if (pv.time() < time) {
		if (i == size -1) {
		    return null;
		} else {
		    pv = (PropertyValue)_propertyValues.elementAt(++i);
		}
	    }
	    // Scans away from time until a value of this property is found, or returns null at the
	    // end.
	    while (pv.property() != property) {
		if (++i >= size) return null;
		pv = (PropertyValue)_propertyValues.elementAt(i);
	    }
	    return pv;
	} else {
	    if (pv.time() > time) {
		if (i == 0) {
		    return null;
		} else {
		    pv = (PropertyValue)_propertyValues.elementAt(--i);
		}
	    }
	    while (pv.property() != property) {
		if (--i < 0) return null;
		pv = (PropertyValue)_propertyValues.elementAt(i);
	    }
	    return pv;
	}
    }

    /**
     * Static table keyed by object. Entries are never removed, so monitors stay referenced.
     */
    static final Hashtable _monitorContention = new Hashtable();

    public MyLong getMonitorContentionTime0() {
	return (MyLong)_monitorContention.get(this);
    }
    
    public long getMonitorContentionTime() {
	MyLong answer = getMonitorContentionTime0();
	if (answer == null) return 0;
	return answer.longValue();
    }

    public static void incrMonitorContentionTime(JObject monitor, long waitTime) {
	MyLong soFar = monitor.getMonitorContentionTime0();
	// The first wait creates the entry; later waits add to it in place.
	if (soFar == null) {
	    _monitorContention.put(monitor, new MyLong(waitTime));
	} else {
	    soFar.incr(waitTime);
	}
    }
}
