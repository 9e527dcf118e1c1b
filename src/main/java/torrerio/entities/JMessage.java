package torrerio.entities;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.Slice;
import torrerio.tasks.Cast;
import torrerio.tree.StdInvocation;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;

public abstract class JMessage extends JElement {

    /**
     * Number of arguments.
     */
    private final short _numArguments;

    /**
     * Access flags.
     */
    private final short _access;

    /**
     * Class that implements this message.
     */
    private final JClass _implementor;

    private final int _index;

    private final String _name;

    private final String _signature;

    private final String _toString;

    /**
     * Indexed by slice id and sized Slice.MAX_SLICES; an id outside 0..MAX_SLICES-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected final long _cpuTimePerSlice[];
    protected final long _timeOnStackPerSlice[];

    protected final int _numCallsPerSlice[];

    /**
     * Shared by all messages and slices. They only grow: reset(Slice) does not lower them.
     */
    static int _maxNumCalls = 0;
    static long _maxTimeOnStack = 0;

    /**
     * Stays null until setUnknown is called.
     */
    static JMessage _unknown = null;

    /**
     * To avoid cyclic calculation when method is recursive.
     */
    private int _activeCount;

    /**
     *  Ctor
     *  @param oid OID assigned by Java VM.
     *  @param access flag.
     *  @param name name of method or constructor.
     *  @param sig  signature.
     */
    public JMessage(JClass cl, int oid, short access, String name, String sig) {
	super(oid);
	_implementor = cl;
	_access = access;
	_name = name;
	_signature = sig;
	// The index is the oid itself.
	_index = oid;

	String toString;
	// If pretty parsing fails, falls back to name followed by the raw signature. A null name
	// prints as "null" there.
	try {
	    toString = SignatureParser.prettyParse(this);
	} catch (ParseException e) {
	    toString = new StringBuffer(String.valueOf(name)).append(sig).toString();
	}
	_toString = toString;

	_activeCount = 0;
	_cpuTimePerSlice = new long[Slice.MAX_SLICES];
	_timeOnStackPerSlice = new long[Slice.MAX_SLICES];

	_numCallsPerSlice = new int[Slice.MAX_SLICES];

	short numArgs;
	// An unparsable signature counts as zero arguments rather than failing construction.
	try {
	    numArgs = SignatureParser.numArgs(this.signature());
	} catch (ParseException e) {
	    numArgs = 0;
	}
	_numArguments = numArgs;
    }
    
    public short access() { return _access; }

    public DataAdapter adapter() {
	return MessageDataAdapter.type();
    }

    /**
     * @return All messages that exist.
     */
    public static Vector all() {
	// Gathers the methods of every known class, in JClass.all() order.
	Vector v = new Vector();
	Enumeration c = JClass.all();
	while (c.hasMoreElements()) {
	    JClass cl = (JClass)c.nextElement();
	    for (int i = 0; i < cl.numberOfMethods(); i++)
		v.addElement(cl.getMethod(i));
	}
	return v;
    }

    /**
     * @return The type of the given argument.  whichArg starts at zero for the first argument.
     *         Returns ?? if the signature can't be parsed.
     */
    public String argType(int whichArg) {
	try {
	    return SignatureParser.getMethodArgumentType(this, whichArg);
	} catch (ParseException e) {
	    return "??";
	}
    }

    /**
     * @return CPU time recorded for this message in a slice.
     */
    public long cpuTime(Slice slice) {
	return _cpuTimePerSlice[slice.id()];
    }

    public void endComputation() {
        // Pairs with startComputation. An unmatched end is clamped to zero and reported, not
        // thrown.
        _activeCount--;
        if (_activeCount < 0) {
            _activeCount = 0;
            System.err.println("Warning: internal Torrerio error.  _activeCount < 0  for " + this);
        }
    }

    /**
     * @return class that this message belongs to.
     */
  public final JClass implementor() {
      return _implementor;
  }

    /**
     * Increase the count of calls.
     */
    public void incrCalls(StdInvocation inv, int i, int slice) {
	// i is the number of calls to add. The shared maximum is raised as soon as any slice passes
	// it.
	_numCallsPerSlice[slice] += i;
	if (_numCallsPerSlice[slice] > _maxNumCalls) {
	    _maxNumCalls = _numCallsPerSlice[slice];
	}
    }

    /**
     * Note CPU time spent in this message.
     */
    public void incrCpuTime(long delta, int slice) {
	_cpuTimePerSlice[slice] += delta;
    }

    /**
     * Increase time on the call stack.
     */
    public void incrTimeOnStack(long delta, int slice) {
	// Only the outermost active call adds time. A recursive re-entry (count above 1) would count
	// nested time twice, and a count of 0 adds nothing.
	if (_activeCount == 1) {
	    _timeOnStackPerSlice[slice] += delta;
	    if (_timeOnStackPerSlice[slice] > _maxTimeOnStack) {
		_maxTimeOnStack = _timeOnStackPerSlice[slice];
	    }
	}
    }

    /**
     * OID of this message.
     */
    public final int index() { return _index; }

    public Vector invocationsIn(Slice slice) {
	DataSet set = new DataSet(this);
	return Cast.cast(set, slice, InvocationDataAdapter.type()).toVector();
    }

    public boolean isClassConstructor() { return false; }

    public boolean isConstructor() { return false; }

    public static int maxNumCalls() { return _maxNumCalls; }

    public static long maxTimeOnStack() { return _maxTimeOnStack; }

    public final String name() {
        return _name;
    }

    /**
     * Number of arguments this message takes.
     */
    public int numArguments() { return _numArguments; }

    public int numCalls(Slice slice) { return _numCallsPerSlice[slice.id()]; }

    public void reset(Slice slice) {
	// Clears only this slice; the static maxima keep their values.
	int id = slice.id();
	_cpuTimePerSlice[id] = 0;
	_timeOnStackPerSlice[id] = 0;
	_numCallsPerSlice[id] = 0;
	_monitorSelfContentionTimePerSlice[id] = 0;
    }

    public final boolean returnsVoid() {
        return SignatureParser.returnsVoid(signature());
    }

    /**
     * The return type of a method, in Java source code terms.
     * Returns ?? if the signature can't be parsed.
     */
    public final String returnType() {
        try {
            return SignatureParser.parseReturnType(signature());
        } catch (ParseException | StringIndexOutOfBoundsException e) {
            return "??";
        }
    }

    public final String signature() {
        return _signature;
    }

    public void startComputation() {
	_activeCount++;
    }

    /**
     * @return time spent on the stack in this method in a slice.
     */
    public long timeOnStack(Slice slice) { return _timeOnStackPerSlice[slice.id()]; }

    public String toString() {
        if (_name != null)
            return _toString;
        else
            return "No Name";
    }

    public static JMessage unknown() {
	return _unknown;
    }
    
    public static void setUnknown(JMessage unknown) {
	_unknown = unknown;
    }

    /**
     * Allocated per message like the other per-slice arrays, so reset can clear it by slice id.
     */
    final long _monitorSelfContentionTimePerSlice[] = new long[Slice.MAX_SLICES];

    public void incrMonitorSelfContentionTime(int slice, long delta) {
	_monitorSelfContentionTimePerSlice[slice] += delta;
    }

    public long getMonitorSelfContentionTime(Slice slice) {
	return _monitorSelfContentionTimePerSlice[slice.id()];
    }
}
