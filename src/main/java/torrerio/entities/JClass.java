/*
 * Models one class of the program being profiled: its messages, fields, instances, superclass,
 * subclass and interface links, and package, plus per-slice counters for CPU time, time on stack,
 * calls, instance counts and sizes. Each constructor takes the next id from a static counter and
 * puts the class in a static table, which all() and lookup() scan. name() also moves the class
 * into the package derived from the name and records well-known library classes in static fields.
 * The incr methods add to counters indexed by slice id, and the getters read them back through
 * Slice.id(). Start and end computation calls nest per class and reach the package only when the
 * depth first rises above zero or falls back to it.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.ClassDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.event.NewObjectEvent;
import torrerio.event.NewObjectHandler;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.tree.Invocation;
import torrerio.util.ClassParser;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;
import torrerio.values.reconstitution.Reconstituter;
import torrerio.values.reconstitution.ReconstitutionRegistry;

/** A JClass represents a Java class in the Torrerio model of the
 *  executing program.
 */

public class JClass extends JType
{
    /**
     * Registered once, through _newObjectProcessor below, so every new-object event adds the object to its
     * class's generation count.
     */
    static class NewObjectProcessor implements NewObjectHandler {
        /**
         * Registers with NewObjectEvent as soon as it is built, so the static instance below
         * starts receiving events during JClass's static initialization.
         */
        public NewObjectProcessor() {
            NewObjectEvent.register(this);
        }
        public void finalize() {
            NewObjectEvent.unregister(this);
        }

        /**
         * Accepts every event, so no new object is left out of the generation counts.
         */
        public boolean interestedIn(NewObjectEvent e) {
            return true;
        }
        public void handle(NewObjectEvent e) {
            // Sends the object to the class it is an instance of, which adds one to that class's
            // count for the object's generation.
            e.object().instanceOf().setGenerationOfInstance(e.object());
        }
    }
    static final NewObjectProcessor _newObjectProcessor = new NewObjectProcessor();




    /**
     * Filled on first use by reconstituter(); null means the registry has not been asked yet.
     */
    Reconstituter _reconstituter = null; 



    /**
     * Placeholder class built in the static block, named _Unknown, with two messages and a class
     * object that becomes JObject.unknown.
     */
    public static JClass unknown;

    
    /**
     * Keyed by the class id boxed as an Integer; every constructor adds to it and nothing here
     * removes from it, so all() and lookup() see every class ever built, unknown included.
     */
    private static final Hashtable _allClasses = new Hashtable();

    /**
     * Hashtable order, not creation order.
     */
    public static Enumeration all () {
        return _allClasses.elements();
    }

    /**
     * Pre-incremented by each constructor, so the first id handed out is 1.
     */
    private static int _cid_generator = 0;    
    /**
     * The static block loops t from J_TYPE_FIRST up to but not including J_TYPE_LAST, i.e. 1 to 9,
     * which covers J_INT through J_OBJECT and leaves slot 0 null.
     */
    protected static final int J_TYPE_FIRST = 1;
    protected static final int J_TYPE_LAST = 10;

    protected static final int J_INT = 1;
    protected static final int J_LONG = 2;
    protected static final int J_FLOAT = 3;
    protected static final int J_DOUBLE = 4;
    protected static final int J_BOOLEAN = 5;
    protected static final int J_BYTE = 6;
    protected static final int J_CHAR = 7;
    protected static final int J_SHORT = 8;
    protected static final int J_OBJECT = 9;

    /**
     * Indexed by the J_ codes above; its length is J_TYPE_LAST.
     */
    protected static JArrayClass[] _arrayClass = new JArrayClass[J_TYPE_LAST];
    
    /**
     * No range check: type 0 returns null, and a negative type or one of 10 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static JArrayClass getArrayClass (int type) {
        return _arrayClass[type];
    }


    // Well-known classes, recorded by name() when they are loaded
    static JClass _javaxServletHttpCookie = unknown;
    static JClass _javaLangObject = unknown;
    static JClass _javaLangPackage = unknown;
    static JClass _javaLangThread = unknown;
    static JClass _javaLangString = unknown;
    static JClass _javaLangStringBuffer = unknown;
    static JClass _javaLangRefFinalizer = unknown;
    static JClass _javaUtilArrayList = unknown;
    static JClass _javaUtilCalendar = unknown;
    static JClass _javaUtilDate = unknown;
    static JClass _javaUtilHashMap = unknown;
    static JClass _javaUtilHashtable = unknown;
    static JClass _javaUtilVector = unknown;

    static { 
        // Java runs static initializers in textual order, so _allClasses, _cid_generator,
        // _arrayClass and _newObjectProcessor above already exist when this constructor registers
        // the class and creates its class object.
        unknown =  new JClass("_Unknown",2);
        // Message slot 0 of the placeholder class becomes the shared unknown message.
        JMessage unknownMessage = unknown.setMessage(0,Access.default_access(),
                                                     "_unknown","()V");
        JMessage.setUnknown(unknownMessage);

        // Not all unknown JMethods will actually have a name of "run", but
        // at least they should have the same signature.
        unknown.setMessage(1,Access.default_access(),"run","()V"); 
        // The placeholder stands in for Thread until a class is named java/lang/Thread, at which
        // point name() replaces it.
        _javaLangThread = unknown;

        // Instance 0 is the class object made by the constructor.
        JObject.unknown = unknown.instance(0);

        for (int t=J_TYPE_FIRST; t<J_TYPE_LAST; t++)
            _arrayClass[t] = new JArrayClass(t);
    }
    
    /**
     * Incremented by addField for each static field; neither setNumFields nor reset() sets it back
     * to zero.
     */
    private int _numStaticFields;

    /** The oid of the JObject that is this class's class object */
    private int _classObject_oid;

    /** The JObject that is this class's class object */
    protected JObject _clazz;  
    
    /** Superclass of this class */
    protected JClass _superclass;
    
    /** Package containing this class */
    protected JPackage _package;

    /** the size in bytes of this class */
    protected int _instanceSize;

    /** the instances within this class */
    protected Vector _instances;

    /** the list of methods of this class */
    protected JMessage[] _messages;

    /**
     * Number of message ids in use; after addMessage grows the array it is smaller than
     * _messages.length, so loops bound themselves by this count.
     */
    protected int _nb_messages;
    
    /** Fields of this class */
    protected JField[] _fields;
    
    /** the interfaces implemented by this class */
    protected Vector _interfaces;

    /** short name of this class */
    protected String _shortname;

    /** name of this class */
    protected String _name;
    /**
     * Filled through superclass(JClass) called on a subclass.
     */
    Vector _subclasses = new Vector(2,1);
    
    /** time it was loaded in VM */
    protected long _loadTime;

    /** time it was unloaded from the VM */
    protected long _unloadTime;

    /** amount of CPU time accounted to this class */
    protected long[] _cpuTimePerSlice;

    /** amount of method CPU time accounted to this class */
    protected long[] _methodCpuTimePerSlice;

    /** amount of time accounted to this class */
    protected long[] _timeOnStackPerSlice;

    /** amount of time in methods accounted to this class */
    protected long[] _methodTimeOnStackPerSlice;
    
    /** amount of calls received by instances of this class */
    protected int[] _numCallsPerSlice;

    /** amount of calls received by instances of this class */
    protected int[] _numMethodCallsPerSlice;
    
    /** amount of instances of this class */
    protected int[] _numInstancesPerSlice;

    /** amount of live instances of this class */
    protected int[] _numLiveInstancesPerSlice;

    /** total size of all loaded instances of this class */
    protected int[] _totalSizePerSlice;

    /** total size of all live instances of this class */
    protected int[] _liveSizePerSlice;

    /**
     * Nesting depth of startObjectClassComputation/endObjectClassComputation; incrTimeOnStack adds
     * time only when it is exactly 1.
     */
    private int _objectClassActiveCount;    
    /**
     * The same depth for the method start/end pair, read by incrMethodTimeOnStack.
     */
    private int _methodClassActiveCount;

    
    /** Constructor of a JClass with a placeholder name and no class object.
     *
     */
    public JClass() {
        super(++_cid_generator);
        // The placeholder name still goes through name(), so the class joins the package that name
        // yields.
        name("Loading");
        _instances = new Vector();
        _messages = null;
        _nb_messages = 0;
      
        _fields = null;
        _interfaces = new Vector(1,1);

        _allClasses.put(new Integer(_oid),this);

        // No class object here; _clazz stays null until createClassObject or adoptClassObject sets
        // it.
        _clazz = null;

        _objectClassActiveCount = 0;
        _methodClassActiveCount = 0;

        initPerSliceData();
    }

    /** Constructor of a JClass with a name, creating also the classobject.
     *
     */
    public JClass(String className) {
        super(++_cid_generator);
        name(className);

        _instances = new Vector();
        _messages = null;
        _nb_messages = 0;

        _fields = null;
        _interfaces = new Vector(2,1);

        _allClasses.put(new Integer(_oid),this);

        // The class object 
        _clazz = createJObject(0,null);
        // Created before any other instance, so the class object sits at index 0 with oid 0 and no
        // creating thread.
        _clazz.setClassObject(true);

        _objectClassActiveCount = 0;
        _methodClassActiveCount = 0;

        initPerSliceData();
    }

    /** Constructor of a JClass with a name and a number of messages,
     *  creating also the classobject.
     *
     */
    public JClass(String className, int nb_messages) {
        super(++_cid_generator);
        name(className);

        _instances = new Vector();
        // Sized exactly, so setMessage accepts mids 0 to nb_messages-1.
        _messages = new JMessage[nb_messages];
        _nb_messages = nb_messages;

        _fields = null;
        _interfaces = new Vector(2,1);

        _allClasses.put(new Integer(_oid),this);

        // The class object 
        _clazz = createJObject(0,null);
        _clazz.setClassObject(true);

        _objectClassActiveCount = 0;
        _methodClassActiveCount = 0;

        initPerSliceData();
    }

    /**
     * Keeps only the messages with at least one call in the slice, then runs them through the
     * slice as message data; the loop stops at numberOfMethods(), so unused slots at the end of a
     * grown array are skipped.
     */
    public DataSet activeMessages(Slice slice) {
        Vector result = new Vector();
        int n = numberOfMethods();
        for (int i=0; i<n; i++) {
            JMessage msg = _messages[i];
            if (_messages[i].numCalls(slice)>0) {
                result.addElement(_messages[i]);
            }
        }
        return slice.evaluate(MessageDataAdapter.type(), result);
    }


    public DataAdapter adapter() {return ClassDataAdapter.type();}
    
    /**
     * setNumFields must have made an array longer than fid first; otherwise _fields is null or too
     * short and the store throws.
     */
    public JField addField(int fid, short access, String name, String signature) {
	JField f = new JField(fid, access, name, signature);
	_fields[fid] = f;
        if (Access.isStatic(access))
            _numStaticFields++;
        return f;
    }
    
    public void addInterface(JClass ifclass) {
	_interfaces.addElement(ifclass);
    }


    /**
     * Gives the new message the next id, growing a full array by four slots and copying the old
     * ones, e.g. with 3 ids in a 3-slot array it becomes 7 slots and the message gets id 3.
     * _messages must already exist, which JClass() and JClass(String) do not provide until
     * setNbOfMessages.
     */
    public JMessage addMessage (String name, String signature) {
        int mid = _nb_messages++;
        if (mid >= _messages.length) {
            JMessage[] tmp = _messages;
            _messages = new JMessage[_messages.length+4];
            System.arraycopy(tmp,0,_messages,0,tmp.length);
        }
        JMessage msg;
        // Uses the same rule as setMessage: <init> and <clinit> become JConstructor objects, every
        // other name a JMethod.
        if (name.equals("<init>") || name.equals("<clinit>"))
            msg = new JConstructor(this, mid,Access.default_access(), name,signature);
        else
            msg = new JMethod(this, mid,Access.default_access(), name,signature);
            
        _messages[mid] = msg;
        return msg;
    }

    public void addSubclass(JClass clazz) {
	_subclasses.addElement(clazz);
    }

    /**
     * Appends only; no per-slice metrics or generation counts change.
     */
    void adopt(JObject jo) { 
	_instances.addElement(jo);
    }

    /**
     * setElementAt needs index 0 to exist already, as it does after a named constructor or
     * createClassObject.
     */
    public void adoptClassObject(JObject obj) { 
	_clazz = obj;
        _clazz.setClassObject(true);
	_instances.setElementAt(obj,0);
        obj.becomeClassObject(this);
    }

    public int classObject_oid() { return _classObject_oid; }

    public long cpuTime(Slice slice) { 
        return _cpuTimePerSlice[slice.id()]; 
    }

    /**
     * The new class object takes index size() in _instances, so it lands at index 0 only when
     * there are no instances yet.
     */
    public JObject createClassObject() {
	_clazz = createJObject(0,null);
        _clazz.setClassObject(true);
	return _clazz;
    }

    /**
     * The index is read before the append, so it equals the object's position and instance(index)
     * returns it.
     */
    public JObject createJObject(int oid, JThread thread) {
	int index = _instances.size();

	// create a new instance of this class
	JObject jo = new JObject(oid,this,index);
        //	compute size lazily using method size() in JObject

	// update data structures to contain this instance
	_instances.addElement(jo);
	
	// mark this JObject as having been created by the given thread
	jo.creatingThread(thread);

	return jo;
    }

    /**
     * Paired with startMethodClassComputation. The package hears only when the depth returns to
     * zero, and an extra end call is clamped at zero with a warning.
     */
    public void endMethodClassComputation() {
        _methodClassActiveCount--;
        if (_methodClassActiveCount < 0)  {
            _methodClassActiveCount = 0;
            System.err.println("Warning: internal Torrerio error.  _methodClassActiveCount < 0  for "+this);
        } else if (_methodClassActiveCount == 0 && _package != null) 
            _package.endMethodClassComputation();
    }

    /**
     * Same bookkeeping as endMethodClassComputation, for the object depth.
     */
    public void endObjectClassComputation() {
        _objectClassActiveCount--;
        if (_objectClassActiveCount < 0)  {
            _objectClassActiveCount = 0;
            System.err.println("Warning: internal Torrerio error.  _objectClassActiveCount < 0  for "+this);
        } else if (_objectClassActiveCount == 0 && _package != null) 
            _package.endObjectClassComputation();
    }

    public JField field(int fid) {
	return _fields[fid];
    }

    public JObject getClassObject() { return _clazz; }

    // returns the ith message
    public JMessage getMethod(int ith) { 
        // Returns null before any message array exists, message 0 for an index past the array, and
        // whatever slot holds for an index between _nb_messages and the array length.
        if (_messages == null) 
            return null;
        else if (ith >= _messages.length)
            return _messages[0];
	else
            return _messages[ith];
    }

    /**
     * Matches on the name alone, so a finalize with any signature counts.
     */
    public boolean hasFinalizer() {
        for (int i=0; i<numberOfMethods(); i++) {
            if (getMethod(i).name().equals("finalize"))
                return true;
        }
        return false;
    }

    public boolean hasInterfaces() {
        if (_interfaces != null && _interfaces.size() > 0)
            return true;
        else
            return false;
    }

    public void incrCalls(int i, int slice) { 
        _numCallsPerSlice[slice] += i; 
    }

    public void incrCpuTime(long delta, int slice) { 
        _cpuTimePerSlice[slice] += delta; 
    }

    /**
     * Class objects are left out of both counts. An instance counts as live while its
     * collectionTime is still 0, which objectCollected changes; e.g. an uncollected instance of
     * size 24 adds 1 and 24 to both the total and the live arrays for the slice.
     */
    public void incrInstanceMetrics(JObject instance, int slice) {
	int size = instance.size();
	boolean isClassObject = instance.isClassObject();
	
	if (!isClassObject) {
            _numInstancesPerSlice[slice]++;
            _totalSizePerSlice[slice] += size;
        }

	if (!isClassObject && instance.collectionTime() == 0) {
            // count in liveInstance if the instance alive with the current
            // collectionTime.
            _numLiveInstancesPerSlice[slice]++;
            _liveSizePerSlice[slice] += size;
        }
    }

    public void incrMethodCalls(int i, int slice) { 
        _numMethodCallsPerSlice[slice] += i; 
    }

    public void incrMethodCpuTime(long delta, int slice) { 
        _methodCpuTimePerSlice[slice] += delta; 
    }

    public void incrMethodTimeOnStack(long delta, int slice) { 
        // Adds only at depth exactly 1, so nested activity in the same class is not counted twice;
        // _package is set by name() in every constructor.
        if (_methodClassActiveCount == 1) {
            _methodTimeOnStackPerSlice[slice] += delta; 
            _package.incrMethodTimeOnStack(delta,slice);
        }
    }

    public void incrTimeOnStack(long delta, int slice) { 
        // Same depth rule as incrMethodTimeOnStack, using the object depth.
        if (_objectClassActiveCount == 1) {
            _timeOnStackPerSlice[slice] += delta; 
            _package.incrTimeOnStack(delta,slice);
        }
    }

    /**
     * One slot per possible slice id; each getter indexes by slice.id(), so ids must stay below
     * Slice.MAX_SLICES.
     */
    protected void initPerSliceData() {
        _cpuTimePerSlice = new long[Slice.MAX_SLICES];
        _methodCpuTimePerSlice = new long[Slice.MAX_SLICES];
        _timeOnStackPerSlice = new long[Slice.MAX_SLICES];
        _methodTimeOnStackPerSlice = new long[Slice.MAX_SLICES];
        _numCallsPerSlice = new int[Slice.MAX_SLICES];
        _numMethodCallsPerSlice = new int[Slice.MAX_SLICES];
        _numInstancesPerSlice = new int[Slice.MAX_SLICES];
        _numLiveInstancesPerSlice = new int[Slice.MAX_SLICES];
        _totalSizePerSlice = new int[Slice.MAX_SLICES];
        _liveSizePerSlice = new int[Slice.MAX_SLICES];
    }

    /**
     * For classes built by the named constructors, instance(0) is the class object.
     */
    public JObject instance(int i) { 
	return (JObject) (_instances.elementAt(i));
    }

    /**
     * Returns the vector itself, so changes made by callers show up here; reset() replaces it
     * instead of clearing it.
     */
    public Vector instances() { 
	return _instances;
    }

    public DataSet instances(Slice slice) { 
	return slice.evaluate(ObjectDataAdapter.type(), _instances);
    }

    public int instanceSize() { return _instanceSize; }

    public void instanceSize(int size) { _instanceSize=size; }

    public Enumeration interfaces() { 
	return _interfaces.elements();
    }

    /**
     * These getters return whichever class name() last recorded for that name.
     */
    public static JClass javaLangObject() { return _javaLangObject; }
    
    public static JClass javaLangPackage() { return _javaLangPackage; }
    
    public static JClass javaLangRefFinalizer() { return _javaLangRefFinalizer; }
    
    public static JClass javaLangString() { return _javaLangString; }
    
    public static JClass javaLangStringBuffer() { return _javaLangStringBuffer; }
    
    public static JClass javaLangThread() { return _javaLangThread; }

    public static JClass javaUtilArrayList() { return _javaUtilArrayList; }
    
    public static JClass javaUtilCalendar() { return _javaUtilCalendar; }
    
    public static JClass javaUtilDate() { return _javaUtilDate; }
    
    public static JClass javaUtilHashMap() { return _javaUtilHashMap; }
    
    public static JClass javaUtilHashtable() { return _javaUtilHashtable; }
    
    public static JClass javaUtilVector() { return _javaUtilVector; }
    
    public static JClass javaxServletHttpCookie() { return _javaxServletHttpCookie; }
    

    /**
     * Compares full names exactly, so slash and dot spellings differ; returns the first match in
     * table order, or null.
     */
    public static JClass lookup(String className) {
	for (Enumeration e = all(); e.hasMoreElements();) {
	    JClass clazz = (JClass)(e.nextElement());
	    if (clazz.name().equals(className))
		return clazz;
	}
	// class not found
	return null;
    }

    /**
     * First message with the name, whatever its signature.
     */
    public JMessage lookupMethod(String methodName) {
        for (int i=0; i<numberOfMethods(); i++)
            if (message(i).name().equals(methodName))
                return message(i);
        return null;
    }

    /**
     * Like lookupMethod(String) but also needs SignatureParser.equivalent on the two signatures.
     */
    public JMessage lookupMethod(String methodName, String argSignature) {
        for (int i=0; i<numberOfMethods(); i++)
            if (message(i).name().equals(methodName) &&
                SignatureParser.equivalent(message(i).signature(),
                                           argSignature))
                return message(i);
        return null;
    }

    public int liveSize(Slice slice) { 
        return _liveSizePerSlice[slice.id()]; 
    }

    public JMessage message(int i) {
	return _messages[i];
    }

    /**
     * Same search as lookupMethod(String), reading the array directly up to _nb_messages.
     */
    public JMessage message(String message) {
        int n = _nb_messages;
        for (int i=0; i<n; i++)  {
            JMessage msg = _messages[i];
            if (message.equals(msg.name()))
                return msg;
        }
	return null;
    }

    public JMessage[] messages() { return _messages; }

    public DataSet messages(Slice slice) {
	// Passes the whole array, including any unused slots at the end left after addMessage grows
	// it.
	return slice.evaluate(MessageDataAdapter.type(), _messages);
    }

    public long methodCpuTime(Slice slice) { 
        return _methodCpuTimePerSlice[slice.id()]; 
    }

    public long methodTimeOnStack(Slice slice) { 
        return _methodTimeOnStackPerSlice[slice.id()]; 
    }

    public String name() { return _name; }

    public void name(String name) { 
        // Renaming also recomputes the short name and moves the class to the package of the new
        // name.
        _name = name; 

        // compute _shortname from the name
        _shortname=ClassParser.className(name);

        setPackage(name);

        // Slash and dot spellings are both matched except for ArrayList, which is matched only
        // with slashes; a later class with the same name replaces the recorded one.
        if (name.equals("java/util/Vector") || name.equals("java.util.Vector"))
            _javaUtilVector = this;
        else if (name.equals("java/util/ArrayList"))
            _javaUtilArrayList = this;
        else if (name.equals("java/lang/String") ||
                 name.equals("java.lang.String"))
            _javaLangString = this;
        else if (name.equals("java/lang/StringBuffer") ||
                 name.equals("java.lang.StringBuffer"))
            _javaLangStringBuffer = this;
        else if (name.equals("java/lang/ref/Finalizer") ||
                 name.equals("java.lang.ref.Finalizer"))
            _javaLangRefFinalizer = this;
        else if (name.equals("java/lang/Thread") ||
                 name.equals("java.lang.Thread"))
            _javaLangThread = this;
        else if (name.equals("java/util/HashMap") ||
                 name.equals("java.util.HashMap"))
            _javaUtilHashMap = this;
        else if (name.equals("java/util/Hashtable") ||
                 name.equals("java.util.Hashtable"))
            _javaUtilHashtable = this;
        else if (name.equals("java/lang/Package") ||
                 name.equals("java.lang.Package"))
            _javaLangPackage = this;
        else if (name.equals("java/lang/Object") ||
                 name.equals("java.lang.Object"))
            _javaLangObject = this;
        else if (name.equals("java/util/Calendar") ||
                 name.equals("java.util.Calendar"))
            _javaUtilCalendar = this;
        else if (name.equals("java/util/Date") ||
                 name.equals("java.util.Date"))
            _javaUtilDate = this;
        else if (name.equals("javax/servlet/http/Cookie") ||
                 name.equals("javax.servlet.http.Cookie"))
            _javaxServletHttpCookie = this;
    }

    public int numberOfActiveMethods(Slice slice) {
        return activeMessages(slice).getRowCount();
    }

    public int numberOfInstances() { 
	return _instances.size();
    }

    public int numberOfInstances(Slice slice) { 
        return _numInstancesPerSlice[slice.id()];
    }
    
    /**
     * Per-generation instance counts filled by setGenerationOfInstance; reset() brings it back to
     * 10 empty slots.
     */
    int[] _numInstancesInGeneration = new int[10];
    /**
     * Ordering of generations. Now, oldest generation is [0],
     * increasing values for maturing generations, newest generation
     * is [numberOfGenerations()-1].
     */
    public synchronized void setGenerationOfInstance(JObject obj) {
        // When the generation is beyond the array, the array is doubled, or grown further to reach
        // the generation, and the old counts are kept, e.g. generation 12 grows 10 slots to 20.
        // The length is checked again under the lock.
        int generation = obj.generation();
        if (generation >= _numInstancesInGeneration.length)
            synchronized(_numInstancesInGeneration) {
                if (generation >= _numInstancesInGeneration.length) {
                    int[] grown = new int[Math.max(_numInstancesInGeneration.length * 2, generation + 1)];
                    for (int i=0; i<_numInstancesInGeneration.length; i++)
                        grown[i] = _numInstancesInGeneration[i];
                    _numInstancesInGeneration = grown;
                }
            }
        // The generation must not be negative, or this index throws.
        _numInstancesInGeneration[generation]++;
    }
    /**
     * Adds generations 0 through numberOfGenerations()-2, e.g. [0] and [1] when there are 3; the
     * GenerationModel component must be registered for the cast to succeed.
     */
    public synchronized int numberOfInstancesInOldGenerations() {
        GenerationModel gm = (GenerationModel) Torrerio.getComponent("torrerio.models.GenerationModel");
        // All but youngest generation, the youngest is [numGenerations-1]
        int count = 0;
        for (int i=0; i<gm.numberOfGenerations()-1; i++)
            count += numberOfInstancesInGeneration(i);
        return count;
    }

    public int numberOfInstancesInNewestGeneration() {
        GenerationModel gm = (GenerationModel) Torrerio.getComponent("torrerio.models.GenerationModel");
        // With fewer than two generations this returns 0 rather than counting the only generation.
        if (gm.numberOfGenerations()>1)
            return numberOfInstancesInGeneration(gm.numberOfGenerations()-1);
        else
            return 0;
    }

    /**
     * Generations past the array read as 0; a negative one still throws.
     */
    public int numberOfInstancesInGeneration(int generation) {
        if (generation>=_numInstancesInGeneration.length)
            return 0; // nothing has been counted beyond the array yet
        else
            return _numInstancesInGeneration[generation];
    }

    public int numberOfLiveInstances(Slice slice) { 
        return _numLiveInstancesPerSlice[slice.id()];
    }

    public int numberOfMethods() { 
	return _nb_messages;
    }

    public int numberOfMethods(Slice slice) {
        return messages(slice).getRowCount();
    }
    
    public int numberOfSubclasses() {
	return _subclasses.size();
    }

    public int numCalls(Slice slice) { 
        return _numCallsPerSlice[slice.id()]; 
    }

    /**
     * Counts the slots made by setNumFields, whether or not addField has filled them.
     */
    public int numFields() {
        if (_fields == null)
            return 0;
        else
            return _fields.length;
    }
    
    public int numMethodCalls(Slice slice) { 
        return _numMethodCallsPerSlice[slice.id()]; 
    }

    public int numNonstaticFields() {
        // E.g. 5 field slots with 2 static fields give 3.
        return numFields()-numStaticFields();
    }
    
    public int numStaticFields() {
        return _numStaticFields;
    }

    public void objectCollected(JObject jobject, long time) {
        // Only stamps the object; live counts change the next time incrInstanceMetrics runs for a
        // slice.
        jobject.collectionTime(time);
    }

    public JPackage packag() { return _package; }


    public Value reconstitute(JObject object,
                              FieldsTupleValue fieldValues) throws ParseException {
        // Each overload fills in which as 0 and/or receiverInv as null and delegates to the
        // four-argument form.
        return reconstitute(0, object, fieldValues, null);
    }
    public Value reconstitute(JObject object, FieldsTupleValue fieldValues, Invocation receiverInv) throws ParseException {
        return reconstitute(0, object, fieldValues, receiverInv);
    }
    public Value reconstitute(int which,
                              JObject object,
                              FieldsTupleValue fieldValues) throws ParseException {
        return reconstitute(which, object, fieldValues, null);
    }
    public Value reconstitute(int which, JObject object, FieldsTupleValue fieldValues, Invocation receiverInv) throws ParseException {


        return reconstituter().reconstitute(which, object, fieldValues, receiverInv);


    }
    /**
     * Looks the class up in the registry once and caches the result; a null result is looked up
     * again on the next call.
     */
    public Reconstituter reconstituter() {
        if (_reconstituter == null)
            _reconstituter = ReconstitutionRegistry.lookup(this);
        return _reconstituter;
    }

    /**
     * Keeps the id, name, package, class object reference, subclasses, static field count and
     * per-slice counters. The message array keeps its length but every slot becomes null until
     * setMessage fills it, and instance 0 is gone until a class object is added again.
     */
    public void reset() {
        _superclass = null;
        _instances = new Vector();
        _messages = new JMessage[_nb_messages];
      
        _fields = null;
        _interfaces = new Vector(2,1);

        _numInstancesInGeneration = new int[10];

    }

    public void reset(Slice slice) {
        // Clears one slice's counters only; instances and generation counts are left as they are.
        int id = slice.id();

        _cpuTimePerSlice[id]=0;
        _methodCpuTimePerSlice[id]=0;
        _timeOnStackPerSlice[id]=0;
        _methodTimeOnStackPerSlice[id]=0;
        _numCallsPerSlice[id]=0; 
        _numMethodCallsPerSlice[id]=0;
        _numInstancesPerSlice[id]=0;
        _numLiveInstancesPerSlice[id]=0;
        _totalSizePerSlice[id]=0;
        _liveSizePerSlice[id]=0;
    }

    public void set_classObject_oid(int classObject_oid)
    { _classObject_oid = classObject_oid;}

    public long loadTime() { return _loadTime; }

    public void setLoadTime(long t) { 
        _loadTime = t; 
    }

    /**
     * mid must be below _nb_messages or InternalError is thrown; a negative mid passes that check
     * and fails on the array store.
     */
    public JMessage setMessage(int mid, short access, String name, String signature) {
	JMessage msg;
        if (name.equals("<init>") || name.equals("<clinit>"))
            msg = new JConstructor (this,mid, access,name,signature);
        else
            msg = new JMethod (this,mid, access,name,signature);

        if (mid < _nb_messages) 
            _messages[mid] = msg;
	else 
            throw new InternalError("Cannot set a invalid method.");
        
        return msg;
    }

    /**
     * Throws away earlier messages and fills every slot with JMessage.unknown(), so no slot is
     * null until setMessage replaces it.
     */
    public void setNbOfMessages(int nb) {
        
        _nb_messages = nb;
        _messages = new JMessage[nb];
        for (int i=0; i<nb; i++) {
            _messages[i] = JMessage.unknown();
        }
    }
    
    /**
     * New empty slots; the static field count is left as it is.
     */
    public void setNumFields(int nf) {
	_fields = new JField[nf];
    }

    protected void setPackage (String className) {
        // Leaves the old package first, so the class is in just one package after a rename; names
        // with no package part go to JPackage.NULL_PACKAGE_NAME.
        if (_package != null) 
            _package.removeClass(this);

        String packageName = ClassParser.packageName(className);
        if (packageName == null)
            packageName = JPackage.NULL_PACKAGE_NAME;

        _package = JPackage.findOrCreate(packageName);
        _package.addClass(this);
    }

    public long unloadTime() { return _unloadTime; }

    public void setUnloadTime(long t) { _unloadTime = t; }

    public String shortName() { 
        return _shortname; 
    }

    public void startMethodClassComputation() {
        _methodClassActiveCount++;
        // The package hears only on the step from 0 to 1.
        if (_methodClassActiveCount == 1 && _package != null) 
            _package.startMethodClassComputation();
    }

    public void startObjectClassComputation() {
        _objectClassActiveCount++;
        // Same as startMethodClassComputation, for the object depth.
        if (_objectClassActiveCount == 1 && _package != null) 
            _package.startObjectClassComputation();
    }

    public JClass superclass() { return _superclass; }

    public void superclass(JClass superclass) { 
	_superclass=superclass;
        // Registers this class in the new parent's subclass list; a null parent just clears the
        // link.
        if (_superclass != null) 
            _superclass.addSubclass(this);
    }

    public long timeOnStack(Slice slice) { 
        return _timeOnStackPerSlice[slice.id()]; 
    }

    public String toString() {
        // Falls back to "No Name" when no name is set.
        if (_name != null)
            return _name;
        else
            return "No Name";
    }

    public int totalSize(Slice slice) { 
        return _totalSizePerSlice[slice.id()]; 
    }

}
