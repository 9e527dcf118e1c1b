/*
 * Builds one call tree per traced thread from enter and leave events, and attaches argument, field
 * and return values to the invocations in those trees. Each handler finds the thread's
 * InvocationTree through getTree, which creates a tree on first use and pads it with placeholder
 * invocations so that a mid-stack event lands at its reported depth. Field-at-exit and return
 * events are held per thread until the matching leave event, when handleValuesAtExit copies them
 * into the ValueBucket. Argument and field-at-enter values are stored at once against the current
 * invocation. The invocation list, the time bounds and the depth filter are static and so are
 * shared by every instance.
 */
package torrerio.models;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.ArgValueEvent;
import torrerio.event.ArgValueHandler;
import torrerio.event.EnterEvent;
import torrerio.event.EnterHandler;
import torrerio.event.FieldValueAtEnterEvent;
import torrerio.event.FieldValueAtEnterHandler;
import torrerio.event.FieldValueAtExitEvent;
import torrerio.event.FieldValueAtExitHandler;
import torrerio.event.LeaveEvent;
import torrerio.event.LeaveHandler;
import torrerio.event.MonitorContentionEvent;
import torrerio.event.MonitorContentionHandler;
import torrerio.event.ReturnValueEvent;
import torrerio.event.ReturnValueHandler;
import torrerio.event.ValueEvent;
import torrerio.event.WhileTracingMonitorContentionEvent;
import torrerio.tree.Invocation;
import torrerio.tree.MockRootInvocation;
import torrerio.tree.StdInvocation;
import torrerio.ui.LiveConfiguration;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.JObjectValue;
import torrerio.values.TupleValue;
import torrerio.values.Value;

public class TreeModel implements 
		EnterHandler, 
		LeaveHandler, 
		ArgValueHandler,
		ReturnValueHandler,
		FieldValueAtEnterHandler,
		FieldValueAtExitHandler,
		MonitorContentionHandler {

	final Hashtable _enterContention = new Hashtable();
	/**
	 * Maps each JThread to its InvocationTree; lookups go through getTreeFromThread so the
	 * one-entry cache stays in step.
	 */
	final Hashtable _invocationTrees = new Hashtable();
	final String _name;
	/**
	 * Depth limit and switch read by the interestedIn methods; both are static, so the constructor
	 * and setFilter change them for every instance.
	 */
	static int _maxstackdepth;
	static boolean _recordall;

	/**
	 * One-entry cache holding the last thread looked up and its tree; it is set only when a tree
	 * was found.
	 */
	JThread _cachedThread;
	InvocationTree _cachedTree;
	/**
	 * Every invocation created by any instance, including placeholders and mock roots, in creation
	 * order.
	 */
	static final Vector _all = new Vector();

	/**
	 * Bounds of all enter and leave timestamps seen; earliest stays Long.MAX_VALUE until the first
	 * event arrives.
	 */
	static long _earliest = Long.MAX_VALUE;
	static long _latest = 0;

	JThread _lastThread = null;
	/**
	 * -1 marks that deltaCpu has not yet seen a timestamp.
	 */
	long _prevtimestamp = -1;
	
	/**
	 * Latest exit-field event and latest return event per thread; each put replaces that thread's
	 * previous one, and handleValuesAtExit reads entries without removing them.
	 */
	final Hashtable _fieldValuesAtExit = new Hashtable();
	final Hashtable _returnValue = new Hashtable();
	final ValueBucket _valueBucket = new ValueBucket();
	/**
	 * Set by any value event, so handleValuesAtExit can skip its lookups when no value events were
	 * traced.
	 */
	boolean _haveValues = false;

	/**
	 * Resets the shared depth filter to record everything and registers with seven event sources,
	 * so events reach this model once it is built.
	 */
	public TreeModel(String name) {
		_name = name;
		_maxstackdepth = 10000;
		_recordall = true;
		EnterEvent.register(this);
		LeaveEvent.register(this);
		ArgValueEvent.register(this);
		FieldValueAtEnterEvent.register(this);
		FieldValueAtExitEvent.register(this);
		ReturnValueEvent.register(this);
		MonitorContentionEvent.register(this);
	}

	public Vector all() {
		return _all;
	}

	public TupleValue argValues(Invocation inv) {
		return _valueBucket.argValues(inv);
	}

	public Invocation current(JThread thread) {
		return getTree(thread).current();
	}
	
	/**
	 * Returns the time since the previous call and remembers t. The first call returns 0, and a
	 * step backward, e.g. 130 then 90, also returns 0 and makes 90 the new base.
	 */
	protected long deltaCpu(long t) {
		if (_prevtimestamp == -1) {
			_prevtimestamp = t;
		}
		long delta = t - _prevtimestamp;
		_prevtimestamp = t;
		if (delta >= 0) {
			return delta;
		}
		return 0;
	}

	public TupleValue fieldValuesAtEnter(Invocation inv) {
		return _valueBucket.fieldValuesAtEnter(inv);
	}

	public TupleValue fieldValuesAtExit(Invocation inv) {
		return _valueBucket.fieldValuesAtExit(inv);
	}

	protected InvocationTree getTree(JThread thread) {
		return getTree(thread, 0);
	}

	/**
	 * Returns the thread's tree, creating it if absent. A new tree first gets required_depth
	 * placeholder invocations on an unknown object; e.g. an enter at depth 3 as the thread's first
	 * event gets three, so the real invocation is entered fourth. An existing tree is returned as
	 * is, whatever the depth.
	 */
	protected InvocationTree getTree(JThread thread, int required_depth) { 
		InvocationTree t = getTreeFromThread(thread);	
		if (t == null) {
			t = new InvocationTree();
			_invocationTrees.put(thread, t);
			for (int i = 0; i < required_depth; i++) {
				JMessage msg = JClass.unknown.message("_unknown");
				Invocation inv = new StdInvocation(
					thread, JObject.unknown, msg);
				_all.addElement(inv);
				t.enter(inv);
			}
			return t;			
		} else {
			return t;
		}
	}
	
    /**
     * Synchronized because handlers of several event types share the cache; a failed lookup leaves
     * the cache untouched.
     */
    private synchronized InvocationTree getTreeFromThread(JThread thread) {
	if (thread == _cachedThread) {
	    return _cachedTree;
	} else {
	    InvocationTree tree = (InvocationTree) _invocationTrees.get(thread);
	    if (tree != null) {
		_cachedThread = thread;
		_cachedTree = tree;
	    }
	    return tree;
	}
    }

	/**
	 * Attaches the argument tuple to the thread's current invocation only when the event's message
	 * is the same object as that invocation's; a count mismatch is printed to standard error but
	 * the tuple is still stored.
	 */
	public void handle(ArgValueEvent e) {
		_haveValues = true;
		Invocation inv = current(e.thread());
		if (e != null && e.message() == inv.message()) {
			ArgumentsTupleValue argVals = (ArgumentsTupleValue)e.value();
			_valueBucket.addArgValuesAssociation(inv, argVals);
			if (argVals.numElements() != e.message().numArguments())
				System.err.println("ARG DOH! "+
					argVals.numElements()+" != "+e.message().numArguments()+" for inv "+inv);
		}
	}

	public synchronized void handle(EnterEvent e) {
		JThread thread = e.thread();
		deltaCpu(e.timestamp());

		if (thread != null) {
			if (_lastThread != null) {
				current(_lastThread);
			}
			StdInvocation inv = null;

			// A depth-0 enter on a thread that already has a real root starts a new top-level
			// call.
			if (e.depth() == 0) {
				InvocationTree tree = getTreeFromThread(thread);
				if (tree != null) {
					StdInvocation root = (StdInvocation) tree.root();
					if (root != null && !(root instanceof MockRootInvocation)) {
						// Entering run or main again with the same message reuses the old root:
						// its exit is retracted and it stays the root instead of a new invocation
						// being made.
						if (root.message() == e.message()
								&& (root.message().name().equals("run") 
									|| root.message().name().equals("main"))) {
							root.retractExit();
							inv = root;
							getTree(thread).enterAgainForRoot();
						} else {
							// Any other new top-level call puts a MockRootInvocation above the old
							// root and re-enters the old root beneath it, so one root covers both
							// calls.
							MockRootInvocation mock = new MockRootInvocation(thread, root);
							_all.addElement(mock);
							tree.setRoot(mock);
							tree.enterAgainForRoot();
							tree.enter(root);
							tree.enterAgainForRoot();
						}
					}
				}
			}
			// Usual path; passing the depth lets getTree pad a new thread's tree with
			// placeholders.
			if (inv == null) {
				inv = new StdInvocation(e);
				getTree(thread, e.depth()).enter(inv);
				_all.addElement(inv);
			}
			if (_latest < e.timestamp()) {
				_latest = e.timestamp();
			}
			if (_earliest > e.timestamp()) {
				_earliest = e.timestamp();
			}
			handleValuesAtEnter(thread, inv);
			// Counts this call toward the active burst for the thread, if a burst is active.
			if (Burst.current() != null) {
				thread.incrCallsInBurst(Burst.current(), 1);
			}
		}
		_lastThread = thread;
	}

	/**
	 * Adds the contention time both to the current invocation's self contention and to the
	 * contended monitor's total.
	 */
	public void handle(MonitorContentionEvent e) {
		StdInvocation inv = (StdInvocation) current(e.thread());
		if (e != null && inv != null) {
			StdInvocation.incrMonitorSelfContentionTime(inv, e.getContentionTime());
			JObject.incrMonitorContentionTime(e.monitor(), e.getContentionTime());
		}
	}

	/**
	 * Same match-and-store as for arguments, here checked against the object's field count
	 * including inherited fields.
	 */
	public void handle(FieldValueAtEnterEvent e) {
		_haveValues = true;
		Invocation inv = current(e.thread());
		if (e != null && e.message() == inv.message()) {
			FieldsTupleValue fieldVals = (FieldsTupleValue)e.value();
			_valueBucket.addFieldValuesAtEnterAssociation(inv, fieldVals);
			if (fieldVals.numElements() != 
					inv.object().numFieldsIncludingInherited()) {
				System.err.println("Field Enter DOH! "+
					fieldVals.numElements()+" != "+
					inv.object().numFieldsIncludingInherited()+" or "+
					inv.object().numFields()+" or "+
					inv.implementor().numFields()+
					" classobj? "+inv.object().isClassObject()+
					" obj: <"+inv.object().instanceOf()+":"+inv.object()+">"+
					" event obj: <"+e.object().instanceOf()+":"+e.object()+">"+
					" methodclass: "+inv.implementor()+" for inv "+inv);
			}
		}
		// When references are aggregated over time, each field holding an object is recorded as a
		// reference from the event's object, whether or not the message matched.
		if (LiveConfiguration.aggregateReferencesOverTimeByDefault()) {
			JObject parent = e.object();
			FieldsTupleValue fields = (FieldsTupleValue) e.value();
			for (int i = 0; i < fields.numElements(); i++) {
			    if (fields.value(i).isJObject()) {
				JObject child = ((JObjectValue)fields.value(i)).getJObject();
				parent.addRef(child);
			    }
			}
		}

	}

	/**
	 * Only holds the event; it is paired with an invocation when the thread's leave event arrives.
	 */
	public void handle(FieldValueAtExitEvent e) {
		_haveValues = true;
		//consider including the stack depth here too just for added safety
		_fieldValuesAtExit.put(e.thread(), e);
		if (LiveConfiguration.aggregateReferencesOverTimeByDefault()) {
			JObject parent = e.object();
			FieldsTupleValue fields = (FieldsTupleValue) e.value();
			for (int i = 0; i < fields.numElements(); i++) {
			    if (fields.value(i).isJObject()) {
				JObject child = ((JObjectValue)fields.value(i)).getJObject();
				parent.addRef(child);
			    }
			}
		}
	}

	/**
	 * Pops the thread's current invocation, ends it with the event's data and attaches held exit
	 * values.
	 */
	public void handle(LeaveEvent e) {
		JThread thread = e.thread();
		deltaCpu(e.timestamp());
		if (e != null) {
			if (_lastThread != null) {
				current(_lastThread);
			}
			if (_latest < e.timestamp()) {
				_latest = e.timestamp();
			}
			if (_earliest > e.timestamp()) {
				_earliest = e.timestamp();
			}
			// Depth + 1 because a tree created here needs one more placeholder than the leave
			// depth, e.g. depth 2 gives three, so the pop removes the placeholder at the reported
			// depth.
			StdInvocation inv = (StdInvocation) getTree(thread, e.depth() + 1).leave();
			if (inv == null)
				return;
			inv.end(e);
			handleValuesAtExit(thread, inv);
			// An invocation whose terminating burst is the someFutureBurst marker gets the current
			// burst as its end.
			if (inv.terminatingBurst() == Burst.someFutureBurst()) {
				inv.endBurst(Burst.current());
			}		
		}
		_lastThread = thread;
	}

	public void handle(ReturnValueEvent e) {
		_haveValues = true;
		_returnValue.put(e.thread(), e);
	}

	public void handleValuesAtEnter(JThread thread, Invocation inv) {
	}

	/**
	 * Pairs the thread's held exit events with inv only when both message and object are the same
	 * objects as inv's; field counts that differ are printed but still stored.
	 */
	public void handleValuesAtExit(JThread thread, Invocation inv) {
		if (!_haveValues) {
			return;
		}
		FieldValueAtExitEvent e = (FieldValueAtExitEvent) _fieldValuesAtExit.get(thread);
		if (e != null && e.message() == inv.message() && e.object() == inv.object()) {
			FieldsTupleValue newVersion = (FieldsTupleValue) e.value();
			if (newVersion.numElements() != inv.object().numFieldsIncludingInherited()) {
				System.err.println("Field Exit DOH! "+
					newVersion.numElements()+" != "+
					inv.object().numFieldsIncludingInherited()+" or "+
					inv.object().numFields()+" or "+
					inv.implementor().numFields()+
					" classobj? "+inv.object().isClassObject()+
					" obj: <"+inv.object().instanceOf()+":"+inv.object()+">"+
					" event obj: <"+e.object().instanceOf()+":"+e.object()+">"+
					" methodclass: "+inv.implementor()+" for inv "+inv);					
			}
			_valueBucket.addFieldValuesAtExitAssociation(inv, newVersion);
		}

		ValueEvent returnEvent = (ValueEvent) _returnValue.get(thread);
		if (returnEvent != null && returnEvent.message() == inv.message() 
				&& returnEvent.object() == inv.object()) {
			Value returnVal = returnEvent.value();
			_valueBucket.addReturnValueAssociation(inv, returnVal);
		}
	}

	/**
	 * Checks the invocation's own value accessors, not this model's ValueBucket.
	 */
	public boolean haveValuesForInvocation(Invocation inv) {
		if (inv.returnValue() == null 
				&& inv.argValues() == null 
				&& inv.fieldValuesAtEnter() == null
				&& inv.fieldValuesAtExit() == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Each interestedIn rejects events deeper than _maxstackdepth only while _recordall is off; by
	 * default all events are accepted.
	 */
	public boolean interestedIn(ArgValueEvent e) {
		if (!_recordall) {
			if (e.depth() > _maxstackdepth) {
				return false;
			}
		}
		return true;
	}

	public boolean interestedIn(EnterEvent e) {
		if (!_recordall) {
			if (e.depth() > _maxstackdepth) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only while-tracing contention events carry a depth; other contention events always pass.
	 */
	public boolean interestedIn(MonitorContentionEvent e) {
		if (!_recordall) {
			if (e.whileTracing()) {
				if (((WhileTracingMonitorContentionEvent)e).depth() > _maxstackdepth) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean interestedIn(FieldValueAtEnterEvent e) {
		if (!_recordall) {
			if (e.depth() > _maxstackdepth) {
				return false;
			}
		}
		return true;
	}

	public boolean interestedIn(FieldValueAtExitEvent e) {
		if (!_recordall) {
			if (e.depth() > _maxstackdepth) {
				return false;
			}
		}
		return true;
	}

	public boolean interestedIn(LeaveEvent e) {
		if (!_recordall) {
			if (e.depth() > _maxstackdepth) {
				return false;
			}
		}
		return true;
	}

	public boolean interestedIn(ReturnValueEvent e) {
		if (!_recordall) {
			if (e.depth() > _maxstackdepth) {
				return false;
			}
		}
		return true;
	}

	public static long latest() {
		return _latest;
	}

	public static long earliest() {
		return _earliest;
	}

	/**
	 * Prunes each thread's tree; the trees stay in the map.
	 */
	public void pruneTrees() {
		Enumeration allTrees = _invocationTrees.elements();
		while (allTrees.hasMoreElements()) {
			InvocationTree tree = (InvocationTree) allTrees.nextElement();
			tree.prune();
		}
	}

	public Value returnValue(Invocation inv) {
		return _valueBucket.returnValue(inv);
	}
	
	public Invocation root(JThread thread) {
		return getTree(thread).root();
	}

	/**
	 * Prunes trees and clears stored values; the shared invocation list and time bounds are kept.
	 */
	public void reset() {
		pruneTrees();
		resetValues();
	}

	public void resetValues() {
		_valueBucket.reset();
	}

	/**
	 * Sets the depth limit and turns filtering on when the limit is below 100, e.g. 50; a limit of
	 * 100 or more leaves _recordall as it was, and only the constructor sets it back to true.
	 */
	public static void setFilter(int maxstackdepth) {
		_maxstackdepth = maxstackdepth;
		if (_maxstackdepth < 100) {
			_recordall = false;
		}
	}

}
