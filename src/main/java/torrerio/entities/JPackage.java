package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.PackageDataAdapter;
import torrerio.data.Slice;
import torrerio.util.ClassParser;

/**
 * Package node in a tree built from dotted names. Every instance is registered in the static _all
 * table under its full name. Per-slice counters are indexed by slice id.
 */
public class JPackage extends JElement implements Data {
	protected String _name;
	protected String _shortName;
	protected JPackage _parent;
	protected Vector _members;
	protected static Hashtable _all = new Hashtable();
	protected static int _pid_generator = 0;
	public static final String NULL_PACKAGE_NAME = "<null>";

	protected long[] _cpuTimePerSlice;
	protected long[] _methodCpuTimePerSlice;
	protected long[] _timeOnStackPerSlice;
	protected long[] _methodTimeOnStackPerSlice;
	protected int[] _numCallsPerSlice;
	protected int[] _numMethodCallsPerSlice;
	protected int[] _numInstancesPerSlice;
	protected int[] _numLiveInstancesPerSlice;
	protected int[] _liveSizePerSlice;
	protected int[] _totalSizePerSlice;

	// objectClassActiveCount is used to adjust the timeOnStack
	// for JPackages to handle reentrancy for recursive methods
	private int _objectClassActiveCount;
	private int _methodClassActiveCount;

	/**
	 * Ids come from a pre-incremented static counter, so the first package gets 1. Go through
	 * findOrCreate: constructing a name that already exists replaces its _all entry and adds a
	 * second member to the parent.
	 */
	protected JPackage(String name) {
		super(++_pid_generator);
		_name = name;
		_shortName = ClassParser.leafName(name);
		// leafName can return null; the full name then serves as the short name.
		if (_shortName == null) {
			_shortName = name;
		}
		if (_parent != null) {
			_parent.removePackage(this);
		}
		String parentName = ClassParser.pathName(name);
		if (parentName != null) {
			// Recursion builds missing ancestors, so creating "a.b.c" also registers "a.b" and "a"
			// if they are absent.
			_parent = findOrCreate(parentName);
			_parent.addPackage(this);
		}
		_members = new Vector();
		_all.put(_name, this);
		_objectClassActiveCount = 0;
		_methodClassActiveCount = 0;
		this.initPerSliceData();
	}

	/**
	 * @see Data#adapter()
	 */
	@Override
	public DataAdapter adapter() {
		return PackageDataAdapter.type();
	}

	public void addClass(JClass c) {
		_members.addElement(c);
	}

	public void addPackage(JPackage p) {
		_members.addElement(p);
	}

	/**
	 * Hashtable enumeration, so the order of packages is not defined.
	 */
	public static Enumeration all() {
		return _all.elements();
	}

	/**
	 * Nearest parent first, root last; empty for a top-level package.
	 */
	public Enumeration ancestors() {
		Vector ancestors = new Vector();
		JPackage parent = parent();
		while (parent != null) {
			ancestors.addElement(parent);
			parent = parent.parent();
		}
		return ancestors.elements();
	}

	/**
	 * Returns a new Vector each call, holding only the JClass members in insertion order.
	 */
	public Vector classes() {
		Vector classes = new Vector();
		int numMembers = _members.size();
		for (int i = 0; i < numMembers; i++) {
			Object element = _members.elementAt(i);
			if (element instanceof JClass) {
				classes.addElement(element);
			}
		}
		return classes;
	}

	/**
	 * @see Data#cpuTime(Slice)
	 */
	@Override
	public long cpuTime(Slice slice) {
		return _cpuTimePerSlice[slice.id()];
	}

	/**
	 * @see Data#endMethodClassComputation()
	 */
	public void endMethodClassComputation() {
		// Undoes one start. The parent is released only when this count drops back to zero, which
		// mirrors start. A count below zero is clamped and reported rather than thrown.
		this._methodClassActiveCount--;
		if (this._methodClassActiveCount < 0) {
			this._methodClassActiveCount = 0;
			System.err.println(
					"Warning: internal Torrerio error.  _activeCount < 0  for "
							+ this);
		} else if (this._methodClassActiveCount == 0 && this._parent != null) {
			this._parent.endMethodClassComputation();
		}
	}

	/**
	 * @see Data#endObjectClassComputation()
	 */
	public void endObjectClassComputation() {
		this._objectClassActiveCount--;
		if (this._objectClassActiveCount < 0) {
			this._objectClassActiveCount = 0;
			System.err.println(
					"Warning: internal Torrerio error.  _activeCount < 0  for "
							+ this);
		} else if (this._objectClassActiveCount == 0 && this._parent != null) {
			this._parent.endObjectClassComputation();
		}
	}

	/**
	 * Returns the registered package when present, so each name maps to one node. Hashtable
	 * rejects a null name with NullPointerException.
	 */
	public static JPackage findOrCreate(String name) {
		JPackage p = (JPackage) _all.get(name);
		if (p == null) {
			p = new JPackage(name);
		}
		return p;
	}

	/**
	 * @see Data#incrCalls(int, int)
	 */
	@Override
	public void incrCalls(int i, int slice) {
		_numCallsPerSlice[slice] += i;
	}

	/**
	 * @see Data#incrCpuTime(long, int)
	 */
	@Override
	public void incrCpuTime(long delta, int slice) {
		_cpuTimePerSlice[slice] += delta;
	}

	/**
	 * @see Data#incrInstanceMetrics(JClass, Slice)
	 */
	@Override
	public void incrInstanceMetrics(JClass clas, Slice slice) {
		// Adds the class's figures to this slice without clearing first, so re-aggregating needs
		// reset(slice) beforehand.
		int id = slice.id();
		_numInstancesPerSlice[id] += clas.numberOfInstances(slice);
		_numLiveInstancesPerSlice[id] += clas.numberOfLiveInstances(slice);
		_totalSizePerSlice[id] += clas.totalSize(slice);
		_liveSizePerSlice[id] += clas.liveSize(slice);
	}

	/**
	 * @see Data#incrMethodCalls(int, int)
	 */
	@Override
	public void incrMethodCalls(int i, int slice) {
		_numMethodCallsPerSlice[slice] += i;
	}

	/**
	 * @see Data#incrMethodCpuTime(long, int)
	 */
	@Override
	public void incrMethodCpuTime(long delta, int slice) {
		_methodCpuTimePerSlice[slice] += delta;
	}

	/**
	 * This method adds to the method time on stack for this package
	 * and its ancestors.
	 * To handle duplicates due to reentrancy,
	 * the time is only incremented if _methodClassActiveCount == 1.
	 */
	public void incrMethodTimeOnStack(long delta, int slice) {
		// Counts only at the outermost activation. If a.b is entered twice by recursion, its count
		// is 2 and the nested delta is skipped. Each ancestor checks its own count: if a.b and a.c
		// are both active, package a has count 2 and adds nothing.
		if (this._methodClassActiveCount == 1) {
			_methodTimeOnStackPerSlice[slice] += delta;
			if (_parent != null) {
				_parent.incrMethodTimeOnStack(delta, slice);
			}
		}
	}

	/**
	 * This method adds to the time on stack for this package
	 * and its ancestors.
	 * To handle duplicates due to reentrancy,
	 * the time is only incremented if _objectClassActiveCount == 1.
	 */
	@Override
	public void incrTimeOnStack(long delta, int slice) {
		// Same rule as the method variant, but it uses the object-class activation count.
		if (this._objectClassActiveCount == 1) {
			_timeOnStackPerSlice[slice] += delta;
			if (_parent != null) {
				_parent.incrTimeOnStack(delta, slice);
			}
		}
	}

	/**
	 * Every array has Slice.MAX_SLICES entries, so slice ids must lie in 0..MAX_SLICES-1 or an
	 * ArrayIndexOutOfBoundsException is thrown.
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
	 * @see Data#liveSize(Slice)
	 */
	@Override
	public int liveSize(Slice slice) {
		return _liveSizePerSlice[slice.id()];
	}

	public Enumeration members() {
		return _members.elements();
	}

	/**
	 * @see Data#methodCpuTime(Slice)
	 */
	@Override
	public long methodCpuTime(Slice slice) {
		return _methodCpuTimePerSlice[slice.id()];
	}

	/**
	 * @see Data#methodTimeOnStack(Slice)
	 */
	@Override
	public long methodTimeOnStack(Slice slice) {
		return _methodTimeOnStackPerSlice[slice.id()];
	}

	public String name() {
		return _name;
	}

	/**
	 * @see Data#numberOfInstances(Slice)
	 */
	@Override
	public int numberOfInstances(Slice slice) {
		return _numInstancesPerSlice[slice.id()];
	}

	/**
	 * @see Data#numberOfLiveInstances(Slice)
	 */
	@Override
	public int numberOfLiveInstances(Slice slice) {
		return _numLiveInstancesPerSlice[slice.id()];
	}

	/**
	 * @see Data#numCalls(Slice)
	 */
	@Override
	public int numCalls(Slice slice) {
		return _numCallsPerSlice[slice.id()];
	}

	/**
	 * @see Data#numMethodCalls(Slice)
	 */
	@Override
	public int numMethodCalls(Slice slice) {
		return _numMethodCallsPerSlice[slice.id()];
	}

	/**
	 * Returns a new Vector each call, holding only the subpackage members in insertion order.
	 */
	public Vector packages() {
		Vector packages = new Vector();
		int numMembers = _members.size();
		for (int i = 0; i < numMembers; i++) {
			Object element = _members.elementAt(i);
			if (element instanceof JPackage) {
				packages.addElement(element);
			}
		}
		return packages;
	}

	public JPackage parent() {
		return _parent;
	}

	public void removeClass(JClass c) {
		_members.removeElement(c);
	}

	public void removePackage(JPackage p) {
		_members.removeElement(p);
	}

	/**
	 * @see Data#reset(Slice)
	 */
	@Override
	public void reset(Slice slice) {
		// Clears only this slice; activation counts and members are kept.
		int id = slice.id();
		_cpuTimePerSlice[id] = 0L;
		_methodCpuTimePerSlice[id] = 0l;
		_timeOnStackPerSlice[id] = 0L;
		_methodTimeOnStackPerSlice[id] = 0L;
		_numCallsPerSlice[id] = 0;
		_numMethodCallsPerSlice[id] = 0;
		_numInstancesPerSlice[id] = 0;
		_numLiveInstancesPerSlice[id] = 0;
		_totalSizePerSlice[id] = 0;
		_liveSizePerSlice[id] = 0;
	}

	public String shortName() {
		return _shortName;
	}

	/**
	 * This method is reentrant because it's called by child packages. Since it
	 * gets called for every sub-package, possibly every level up in the JPackage
	 * hierarchy, we only need to call its parent on the first call (for this package).
	 */
	/**
	 * @see Data#startMethodClassComputation()
	 */
	@Override
	public void startMethodClassComputation() {
		// Example: two starts on a.b give a.b a count of 2 but package a only 1, because the
		// second start does not propagate.
		this._methodClassActiveCount++;
		if (this._methodClassActiveCount == 1 && this._parent != null) {
			this._parent.startMethodClassComputation();
		}
	}

	/**
	 * This method is reentrant because it's called by child packages.
	 * Since it gets called for every sub-package,
	 * possibly every level up in the JPackage hierarchy,
	 * we only need to call its parent on the first call (for this package).
	 */
	/**
	 * @see Data#startObjectClassComputation()
	 */
	@Override
	public void startObjectClassComputation() {
		this._objectClassActiveCount++;
		if (this._objectClassActiveCount == 1 && this._parent != null) {
			this._parent.startObjectClassComputation();
		}
	}

	/**
	 * @see Data#timeOnStack(Slice)
	 */
	@Override
	public long timeOnStack(Slice slice) {
		return _timeOnStackPerSlice[slice.id()];
	}

	public String toString() {
		return _name;
	}

	/**
	 * @see Data#totalSize(Slice)
	 */
	@Override
	public int totalSize(Slice slice) {
		return _totalSizePerSlice[slice.id()];
	}
}
