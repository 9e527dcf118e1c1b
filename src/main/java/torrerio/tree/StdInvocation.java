package torrerio.tree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.FilteredEnumeration;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.EnterEvent;
import torrerio.event.LeaveEvent;
import torrerio.main.Torrerio;
import torrerio.models.PropertyValue;
import torrerio.models.PropertyValueModel;
import torrerio.models.TreeModel;
import torrerio.util.EnumerationConcatenation;
import torrerio.util.MyLong;
import torrerio.util.SignatureParser;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.DataflowNodeType;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/** 
 * This class represents an Invocation (method activation) in an execution
 * tree. It represents a single invocation that is part of an Invocation Tree
 * (class InvocationTreeNode, which it extends). Moreover, it knows how to
 * evaluate time-dependent and slice-dependent attributes of the method
 * invocation (e.g. its time on stack and arguments and returned values).
 * Arguments, field values and returned values are obtained from the TreeModel.
 */

public class StdInvocation extends InvocationTreeNode implements Data {

    /**
     * Shared by all invocations and keyed by invocation. A missing entry means no contention was
     * recorded, which getMonitorSelfContentionTime reports as 0.
     */
    static final Hashtable _monitorContention = new Hashtable();
        // associates a MyLong (monitor contention time) with each invocation

    private final JObject _object;
    private final JMessage _message;
    private final JThread _thread;
    int _childTracingOverhead = 0;
    int _myTracingOverhead = 0;
    private long _start;
    private long _end;
    private long _cpuTime;
    protected int _sliceMembershipInfo = 0;


    public StdInvocation(JThread thread, JObject object, JMessage message) {
        _object = object;
        _message = message;
        _thread = thread;
        // -1 marks an invocation that has not ended. rawTimeOnStack then measures up to
        // TreeModel.latest().
        _end = -1;
        _cpuTime = 0;
    }

    public StdInvocation(EnterEvent event) {
        _object = event.object();
        _message = event.message();
        _thread = event.thread();
        _start = event.timestamp();
        _end = -1;
        _cpuTime = 0;
        // The overhead of the enter event is charged here, and end(LeaveEvent) adds the overhead
        // of the leave event.
        incrMyTracingOverhead(event.getOverheadTime());
    }

    protected StdInvocation(JThread thread, JMessage message, JObject object, long startTime, Burst originatingBurst) {
        super(originatingBurst);
        _thread = thread;
        _start = startTime;
        _message = message;
        _object = object;
        _sliceMembershipInfo = 0;
        _end = -1;
        _cpuTime = 0;
    }

    public DataAdapter adapter() {
        return InvocationDataAdapter.type();
    }

    public void addAllocatedInstances(Vector instances) {
        // The walk includes this invocation itself, so an object constructed by this very call is
        // also collected.
        InvocationCalleeEnumerator callees = new InvocationCalleeEnumerator(this, true);
        while (callees.hasMoreElements()) {
            StdInvocation inv = (StdInvocation) callees.nextElement();
            // Only instance constructors count; class initializers allocate no instance.
            if (inv.message().isConstructor() && !inv.message().isClassConstructor()) {
                JObject obj = inv.object();
                // Each object is added at most once, however many constructor calls ran on it.
                if (!instances.contains(obj))
                    instances.addElement(obj);
            }
        }
    }

    /** 
     * purpose: Invocation interface method.
     */
    @Override
    public void addCallee(Invocation inv) {
        add((StdInvocation) inv);
    }

    /** 
     * Purpose: Invocation interface method.
     */
    @Override
    public void addCallee(Invocation inv, int i) {
        add((StdInvocation) inv, i);
    }

    public ArgumentsTupleValue argValues() {
	TreeModel treeModel = (TreeModel) Torrerio
		.getComponent("torrerio.models.TreeModel");
	ArgumentsTupleValue args = (ArgumentsTupleValue) treeModel.argValues(this);
	if (args == null) {
	    message().numArguments(); // result is discarded
	}

	return args;
    }

    @Override
    public Invocation callee(int i) {
        return (StdInvocation) child(i);
    }

    @Override
    public Invocation caller() {
        return (Invocation) parent();
    }

    @Override
    public void caller(Invocation p) {
        parent((StdInvocation) p);
    }
    
    
    public MyLong getMonitorSelfContentionTime0() {
	return (MyLong) _monitorContention.get(this);
    }
    
    public long getMonitorSelfContentionTime() {
	MyLong answer = getMonitorSelfContentionTime0();
	if (answer == null)
	    return 0L;
	else return answer.longValue();
    }

    public static void incrMonitorSelfContentionTime(StdInvocation inv, long waitTime) {
	MyLong soFar = inv.getMonitorSelfContentionTime0();
	if (soFar == null) {
	    // The first wait creates the MyLong. Later waits grow that same object in place, so no
	    // second put is needed.
	    _monitorContention.put(inv, new MyLong(waitTime));
	} else {
	    soFar.incr(waitTime);
	}
    }
    
    

    public long cpuTime() {
        return _cpuTime;
    }

    public long deadTime(boolean compensateForOverhead) {
        // Overhead is added to dead time here, so timeOnStack(true) subtracts both from the raw
        // time.
        return Burst.deadTime(this) + (compensateForOverhead ? getTotalTracingOverhead() : 0);
    }

    /**
     * Computes the depth of the call tree rooted at this invocation
     */
    public int depth() {
        int deepest = 0;

        int nr = numberOfCallees();
        for (int i = 0; i < nr; i++) {
            int depth = callee(i).depth();
            if (depth > deepest) {
                deepest = depth;
            }
        }
        // A leaf has depth 1, and each level of callees adds one.
        return deepest + 1;
    }

    /**
     * Returns the timestamp of when this invocation ended
     * (Leave event), or -1 if it has not ended
     */
    public long end() {
        return _end;
    }

    /**
     * Sets the timestamp of when this invocation ended
     * (Leave event)
     */
    public void end(long t) {
        _end = t;
    }

    public void end(LeaveEvent e) {
        _end = e.timestamp();
        incrMyTracingOverhead(e.getOverheadTime());
        _object.reportUse(this, DataflowNodeType.invokedObject());
    }

    public FieldsTupleValue fieldValuesAtEnter() {
	TreeModel treeModel = (TreeModel) Torrerio
		.getComponent("torrerio.models.TreeModel");
        return (FieldsTupleValue) treeModel.fieldValuesAtEnter(this);
    }

    public FieldsTupleValue fieldValuesAtExit() {
	TreeModel treeModel = (TreeModel) Torrerio
		.getComponent("torrerio.models.TreeModel");
        return (FieldsTupleValue) treeModel.fieldValuesAtExit(this);
    }

    public long getBaseTime() {
        return _cpuTime;
    }

    /** 
     * Returns the base time (cpu time) of the invocation that falls within the given Slice
     */
    public long getBaseTime(Slice slice) throws QueryEvaluationException {
        long baseTimeInSlice = 0L;
        int numChildren = numberOfCallees();
        // Inside the slice, the result is this invocation's base time minus the part of each
        // child's base time outside the slice. Outside the slice, only the children's in-slice
        // parts count. Example: base 100 and one child with base 40, of which 10 is in the slice,
        // gives 100 - (40 - 10) = 70.
        if (slice.evaluate(this)) {
            baseTimeInSlice = getBaseTime();
            for (int i = 0; i < numChildren; i++) {
	      StdInvocation child = (StdInvocation) callee(i);
	      baseTimeInSlice -= ((child.getBaseTime() - child.getBaseTime(slice)));
            }
            return baseTimeInSlice;
        } else {
            for (int i = 0; i < numChildren; i++) {
                baseTimeInSlice += ((StdInvocation) callee(i)).getBaseTime(slice);
            }
            return baseTimeInSlice;
        }
    }

    public long getChildTracingOverhead() {
        return _childTracingOverhead;
    }

    /**
     * Line numbers are not available; always returns -1
     */
    @Override
    public short getLineNumber() {
        return -1;
    }

    /** 
     * Returns the overall tracing overhead associated with an invocation
     * (including overhead of children)
     */
    public long getTotalTracingOverhead() {
        return getMyTracingOverhead() + getChildTracingOverhead();
    }

    public long getMyTracingOverhead() {
        return _myTracingOverhead;
    }

    /**
     * @return true if this invocation has callees
     */
    public boolean hasCallees() {
        if (numberOfCallees() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the class that implements this invocation's method (const)
     */
    public JClass implementor() {
        return _message.implementor();
    }

    public void incrCpuTime(long delta) {
        _cpuTime += delta;
    }

    public void incrMyTracingOverhead(long delta) {
        _myTracingOverhead += delta;
        // For a leaf, own overhead is capped at one less than its uncompensated time on stack, so
        // compensation cannot eat all of it. Example: time on stack 50 and accumulated overhead 60
        // gives an overhead of 49. If that time is 1, the cap is 0. Invocations with callees are
        // not capped.
        if ((numberOfCallees() == 0) && (_myTracingOverhead > timeOnStackWithNoOverheadCompensation())) {
            _myTracingOverhead = (int) (timeOnStackWithNoOverheadCompensation() - 1);
        }
    }

    public void restartChildOverheadAccumulation() {
        // Discards all child overhead gathered so far; later calls to incrTracingOverheadFromChild
        // start again from 0.
        _childTracingOverhead = 0;
    }
    
    public void incrTracingOverheadFromChild(long delta) {
        _childTracingOverhead += delta;
    }

    /**
     * Returns the enumeration of all the indirect callees of this invocation
     * Notice: the enumeration does not include this invocation 
     */
    @Override
    public Enumeration indirectCallees() {
        return new InvocationCalleeEnumerator(this);
    }

    /**
     * Returns the enumeration of all the indirect callees of this invocation
     * that satisfy the slice
     * Notice: the enumeration does not include this invocation
     */
    @Override
    public Enumeration indirectCallees(Slice slice) {
        return new FilteredEnumeration(new InvocationCalleeEnumerator(this), slice);
    }

    /**
     * Returns the enumeration of all the indirect callers of this invocation
     * Notice: the enumeration does not include this invocation 
     */
    @Override
    public Enumeration indirectCallers() {
        return new InvocationCallerEnumerator(this);
    }

    /**
     * Returns the enumeration of all the indirect callers of this invocation
     * that satisfy the slice
     * Notice: the enumeration does not include this invocation
     */
    @Override
    public Enumeration indirectCallers(Slice slice) {
        return new FilteredEnumeration(new InvocationCallerEnumerator(this), slice);
    }

    /**
     * @return true if this invocation is a direct or indirect caller (parent) of b
     * The method indicates false if this and b refer to the same invocation
     */
    public boolean isParentOf(Invocation b) {
        // Walks up the caller chain one step per recursion. The result is false for the invocation
        // itself and whenever a root is reached without meeting this.
        if (this == b) {
            return false;
        }
        if (b.caller() == null) {
            return false;
        }
        if (b.caller() == this) {
            return true;
        } else {
            return isParentOf(b.caller());
        }
    }

    public int ktime() {
        return 0;
    }

    public StdInvocation lookupCallee(String methodName, String signature) {
        // The first matching direct callee in child order wins, and null is returned if none
        // matches. Signatures are compared with SignatureParser.equivalent, not string equality.
        for (int i = 0; i < numberOfCallees(); i++) {
            StdInvocation child = (StdInvocation) callee(i);
            if (child.message().name().equals(methodName)
                    && SignatureParser.equivalent(child.message().signature(), signature))
                return child;
        }
        return null;
    }

    public StdInvocation lookupCallee(String methodName) {
        for (int i = 0; i < numberOfCallees(); i++) {
            StdInvocation child = (StdInvocation) callee(i);
            if (child.message().name().equals(methodName)) 
                return child;
        }
        return null;
    }

    public StdInvocation lookupCallee(JMessage method) {
        for (int i = 0; i < numberOfCallees(); i++) {
            StdInvocation child = (StdInvocation) callee(i);
            // Methods are matched by identity, not by name.
            if (child.message() == method)
                return child;
        }
        return null;
    }

    public StdInvocation lookupCaller(String methodName, String signature) {
        // Only the direct caller is examined. The invocation must have one, since the parent is
        // dereferenced without a null test.
        StdInvocation parent = (StdInvocation) parent();
        if (parent.message().name().equals(methodName) 
            && SignatureParser.equivalent(parent.message().signature(), signature))
            return parent;
        return null;
    }

    public StdInvocation lookupCaller(JMessage method) {
        StdInvocation parent = (StdInvocation) parent();
        if (parent.message() == method)
            return parent;
        return null;
    }

    public StdInvocation lookupCaller(String methodName) {
        StdInvocation parent = (StdInvocation) parent();
        if (parent.message().name().equals(methodName))
            return parent;
        return null;
    }

    /**
     * Returns this invocation's method (const)
     */
    public JMessage message() {
        return _message;
    }

    /**
     * Returns the number of all the direct callees of this invocation (const)
     */
    @Override
    public int numberOfCallees() {
        return numberOfChildren();
    }

    /**
     * Returns this invocation's object  (const)
     */
    @Override
    public JObject object() {
        return _object;
    }

    /** 
     * Returns this invocation's absolute Time on the Stack. For invocations
     * that did not exit (on stack still), it measures up to TreeModel.latest().
     */
    public long rawTimeOnStack() {
        // Unfinished invocations (_end == -1) grow with TreeModel.latest(), so the result changes
        // as the trace advances.
        return _end == -1 ? TreeModel.latest() - _start : _end - _start;
    }

    /**
     * Removes the given callee from this invocation's children
     */
    @Override
    public void removeCallee(Invocation inv) {
        remove((StdInvocation) inv);
    }

    public Value returnValue() {
	TreeModel treeModel = (TreeModel) Torrerio
		.getComponent("torrerio.models.TreeModel");
	Value returns = treeModel.returnValue(this);
	StdInvocation surrogate = null;
	if (returns == null) {
	    message().returnsVoid();        // result is discarded
	}
	return returns;
    }

    /** 
     * Does nothing.
     */
    public void reset(Slice slice) {
 
    }

    public void retractExit() {
	_end = -1;
	// Reopens the invocation: end() reports -1 again and time on stack is once more measured to
	// TreeModel.latest().
	_terminatingBurst = Burst.someFutureBurst();
    }

    public void setCpuTime(long cpuTime) {
        _cpuTime = cpuTime;
    }

    public void setSliceMembershipInfo(int info) {
        _sliceMembershipInfo = info;
    }

    public String shortName() {
        return new StringBuffer(String.valueOf(message().name())).append(" on ").append(object().instanceOf().toString())
                .append(".").append(object().toString()).toString();
    }

    public int sliceMembershipInfo() {
        return _sliceMembershipInfo;
    }

    /**
     * Returns the timestamp of when this invocation started
     * (Enter event)
     */
    public long start() {
        return _start;
    }

    /**
     * Sets the timestamp of when this invocation started
     * (Enter event)
     */
    public void start(long t) {
        _start = t;
    }

    /** 
     * Returns an Enumeration of this invocation and all its (indirect) callees
     */

    public Enumeration thisOrIndirectCallees() {
        return new InvocationCalleeEnumerator(this, true);
    }

    public Enumeration thisOrIndirectCallees(Slice slice) {
        return new FilteredEnumeration(new InvocationCalleeEnumerator(this, true), slice);
    }

    public Enumeration thisOrIndirectCalleesOrIndirectCallers() {
        // Callers include this invocation and callees exclude it, so this invocation appears
        // exactly once, between its callers and its callees.
        return new EnumerationConcatenation(new InvocationCallerEnumerator(this, true),
                new InvocationCalleeEnumerator(this, false));
    }
    
    public Enumeration thisOrIndirectCalleesOrIndirectCallers(Slice slice) {
        return new FilteredEnumeration(thisOrIndirectCalleesOrIndirectCallers(), slice);
    }

    public Enumeration thisOrIndirectCallers() {
        return new InvocationCallerEnumerator(this, true);
    }

    public Enumeration thisOrIndirectCallers(Slice slice) {
        return new FilteredEnumeration(new InvocationCallerEnumerator(this, true), slice);
    }

    /**
     * @return this invocation's thread (const)
     */
    @Override
    public JThread thread() {
        return _thread;
    }

    /** 
     * Returns this invocation's effective Time on the Stack by subtracting from
     * the raw time on stack its dead time and the tracing overhead.
     */
    public long timeOnStack() {
        return timeOnStack(true);
    }

    protected long timeOnStack(boolean compensateForOverhead) {
        long deltatos = rawTimeOnStack();
        deltatos -= deadTime(compensateForOverhead);
        // Dead time larger than raw time is clamped to 1, never 0 or negative. Example: raw 30 and
        // dead 35 gives 1. incrMyTracingOverhead relies on this floor for its cap.
        if (deltatos < 0) {
            return 1;
        }
        return deltatos;
    }

    /** 
     * returns the effective timeOnStack() but without taking into account
     * the tracing overhead 
     */

    public long timeOnStackWithNoOverheadCompensation() {
        return timeOnStack(false);
    }

    /** 
     * Returns the Time On the Stack that falls within the given slice.
     */
    public long timeOnStack(Slice slice) throws QueryEvaluationException {
        long timeOnStackInSlice = 0L;
        int numChildren = numberOfCallees();
        // Same split as getBaseTime(Slice). Inside the slice, subtract the children's out-of-slice
        // time. Outside it, sum the children's in-slice time.
        if (slice.evaluate(this)) {  
            timeOnStackInSlice = timeOnStack();
            for (int i = 0; i < numChildren; i++) {
                StdInvocation child = (StdInvocation) callee(i);
                timeOnStackInSlice -= ((child.timeOnStack() - child.timeOnStack(slice)));
            }
            return timeOnStackInSlice;
        } else {
            for (int i = 0; i < numChildren; i++) {
                timeOnStackInSlice += ((StdInvocation) callee(i)).timeOnStack(slice);
            }
            return timeOnStackInSlice;
        }
    }

    @Override
    public String toString() {
        return new StringBuffer("StdInvocation ").append(object().fullName()).append(",").append(
                implementor().toString()).append(",").append(message().toString()).append(",").append(
                start()).append(",").append(end()).toString();
    }

    public int utime() {
        return 0;
    }

    /** 
     * Returns the value of the object associated with this invocation,
     * looked up from the start of this invocation, or null if unavailable.
     */
    public Object value(long when) {
        if (_object == null) {
            return null;
        }
        // The property is looked up with this invocation's start time and the given when. A null
        // object or no stored value both yield null.
        PropertyValue pv = (PropertyValue) _object.value(_start, PropertyValueModel.VALUE, when);
        return pv == null ? null : pv.value();
    }
}
