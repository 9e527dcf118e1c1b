/*
 * Represents a profiled thread. Each new instance gets the next id from a counter that starts at 1
 * and is appended to a static list, which all() and lookup() scan. Per-slice arrays of length
 * Slice.MAX_SLICES, indexed by slice id, hold CPU time, time on stack and call counts. Per-burst
 * call counts live in a hashtable that gains an entry the first time a Burst is touched. It also
 * keeps creation, start and stop times, a liveness flag, and the invoking thread, object and
 * method set together by setCallingContext.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.data.ThreadDataAdapter;
import torrerio.util.MyInteger;

public class JThread extends JElement {

	private static Vector _allThreads = new Vector();
	private static int _tid_generator = 0;
	private long _creationTime;
	private boolean _alive;
	private String _name;
	private long _startTime;
	private long _stopTime;
	private JObject _threadObject;

	protected long[] _cpuTimePerSlice;
	protected long[] _timeOnStackPerSlice;
	protected int[] _numCallsPerSlice;
	/**
	 * Maps each Burst to its MyInteger call counter; _getCallsInBurst adds missing entries.
	 */
	protected Hashtable _numCallsPerBurst = new Hashtable();

	protected JThread _invokingThread;
	protected JObject _invokingObject;
	protected JMessage _invokingMethod;

	public JThread(String threadName, JObject threadObject) {

		super(++_tid_generator);

		_name = threadName;
		_threadObject = threadObject;

		// Every constructed thread stays in the static list, so lookup can find it by name later.
		_allThreads.addElement(this);

		_cpuTimePerSlice = new long[Slice.MAX_SLICES];
		_timeOnStackPerSlice = new long[Slice.MAX_SLICES];
		_numCallsPerSlice = new int[Slice.MAX_SLICES];
	}

	/**
	 * Returns the stored counter for burst, inserting a zero counter on first use. Even a read
	 * through getNumberOfCallsInBurst therefore adds an entry, and later calls get the same
	 * counter object back.
	 */
	private MyInteger _getCallsInBurst(Burst burst) {
		MyInteger count = (MyInteger) _numCallsPerBurst.get(burst);
		if (count == null) {
			count = new MyInteger(0);
			_numCallsPerBurst.put(burst, count);
		}
		return count;
	}

	public DataAdapter adapter() {
		return ThreadDataAdapter.type();
	}

	public void alive(boolean alive) {
		_alive = alive;
	}

	public static Enumeration all() {
		return _allThreads.elements();
	}

	public long cpuTime(Slice slice) {
		return _cpuTimePerSlice[slice.id()];
	}

	public long creationTime() {
		return _creationTime;
	}

	public void creationTime(long time) {
		_creationTime = time;
	}

	public String getName() {
		return _name;
	}

	public int getNumberOfCallsInBurst(Burst burst) {
		return _getCallsInBurst(burst).getValue();
	}

	/**
	 * Here slice is a raw index rather than a Slice. It must be from 0 to Slice.MAX_SLICES - 1, or
	 * the array access throws ArrayIndexOutOfBoundsException.
	 */
	public void incrCalls(int i, int slice) {
		_numCallsPerSlice[slice] += i;
	}

	public void incrCallsInBurst(Burst burst, int amount) {
		_getCallsInBurst(burst).incr(amount);
	}

	public void incrCpuTime(long delta, int slice) {
		_cpuTimePerSlice[slice] += delta;
	}

	public void incrTimeOnStack(long delta, int slice) {
		_timeOnStackPerSlice[slice] += delta;
	}

	/**
	 * Returns null when no invoking object is set, otherwise the class that object reports.
	 */
	public JClass invokingClass() {
		return _invokingObject == null ? null : _invokingObject.instanceOf();
	}

	public JMessage invokingMethod() {
		return _invokingMethod;
	}

	public JObject invokingObject() {
		return _invokingObject;
	}

	public JThread invokingThread() {
		return _invokingThread;
	}

	public boolean isAlive() {
		return _alive;
	}

	/**
	 * Scans threads in creation order and returns the first whose name equals threadName. With
	 * duplicate names the earliest wins, and if nothing matches, including when threadName is
	 * null, it returns null.
	 */
	public static JThread lookup(String threadName) {
		Enumeration e = JThread.all();
		while (e.hasMoreElements()) {
			JThread t = (JThread) e.nextElement();
			// unnamed threads are skipped
			if (t.getName() != null && t.getName().equals(threadName)) {
				return t;
			}
		}
		return null;
	}

	public int numCalls(Slice slice) {
		return _numCallsPerSlice[slice.id()];
	}

	/**
	 * Zeroes only the three per-slice counters for this slice; per-burst counts are left as they
	 * are.
	 */
	public void reset(Slice slice) {
		int id = slice.id();
		_cpuTimePerSlice[id] = 0L;
		_timeOnStackPerSlice[id] = 0L;
		_numCallsPerSlice[id] = 0;
	}

	public void setCallingContext(JThread invokingThread, JObject invokingObject,
			JMessage invokingMethod) {
		_invokingThread = invokingThread;
		_invokingObject = invokingObject;
		_invokingMethod = invokingMethod;
	}

	public void setName(String name) {
		_name = name;
	}

	public long startTime() {
		return _startTime;
	}

	public void setStartTime(long t) {
		_startTime = t;
	}

	public long stopTime() {
		return _stopTime;
	}

	public void setStopTime(long t) {
		_stopTime = t;
	}

	public JObject threadObject() {
		return _threadObject;
	}

	public long timeOnStack(Slice slice) {
		return _timeOnStackPerSlice[slice.id()];

	}

	public String toString() {
		if (_name != null) {
			return _name;
		} else {
			return "No Name";
		}
	}
}
