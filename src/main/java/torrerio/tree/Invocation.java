package torrerio.tree;

import java.util.Enumeration;

import torrerio.data.FilteredEnumeration;
import torrerio.data.Slice;
import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/**
 * An <code>Invocation</code> object represents a single method invocation of
 * a Java run.  It is represented in the tree structure as a <code>TreeNode</code>
 * object.
 */
public interface Invocation extends TreeNode {

    /**
     * Adds the specified invocation to the end of this caller's own callees.
     */
    void addCallee(Invocation callee);
    /**
     * Adds the specified invocation as the specified caller's callee, at the 
	 * specified index.
     */
    void addCallee(Invocation callee, int index);
    /**
     * Returns the argument values of this invocation.
     */
    ArgumentsTupleValue argValues();
    /**
     * Returns the callee invocation at the specified index.
     */
    Invocation callee(int index);
    /**
     * Returns the invocation that called this one.
     */
    Invocation caller();
    /**
     * Sets <code>Invocation</code> of whom this node is a callee to
     * be <code>caller</code>.
     */
    void caller(Invocation caller);
    /**
     * Returns the depth (distance from root) of this invocation.
     */
    int depth();
    /**
     * Returns the end time of this invocation.
     */
    long end();
    /**
     * Sets the end time of this invocation.
     */
    void end(long value);
    /**
     * Sets the <code>Burst</code> in which the termination of this
     * invocation occurs.
     */
    void endBurst(Burst burst);
    /**
     * Returns the field values of this invocation.
     */
    FieldsTupleValue fieldValuesAtEnter();
    /**
     * Returns the field values of this invocation.
     */
    FieldsTupleValue fieldValuesAtExit();
    /**
     * Returns the source line number of this invocation, or -1 if unknown.
     */
    default short getLineNumber() { return -1; }
    /**
     * Gets this invocation's implementor, as a <code>JClass</code>.
     */
    JClass implementor();
    /**
     * Returns the enumeration of all the indirect callees of this invocation
     * (in the slice), not including this invocation.
     */
    default Enumeration indirectCallees() { return new InvocationCalleeEnumerator(this); }
    default Enumeration indirectCallees(Slice slice) { return new FilteredEnumeration(indirectCallees(), slice); }
    /**
     * Returns the enumeration of all the indirect callers of this invocation
     * (in the slice), not including this invocation.
     */
    default Enumeration indirectCallers() { return new InvocationCallerEnumerator(this); }
    default Enumeration indirectCallers(Slice slice) { return new FilteredEnumeration(indirectCallers(), slice); }
    /**
     * Gets the time in kcycles that this invocation occurs.
     */
    int ktime();
    /**
     * Gets this invocation's corresponding <code>JMessage</code> object.
     */
    JMessage message();
    /**
     * Gets the number of <code>Invocation</code> objects this one called.
     */
    int numberOfCallees();
    /**
     * Returns the <code>JObject</code> instance of this invocation.
     */
    JObject object();
    /**
     * Returns the <code>Burst</code> in which this invocation begins.
     */
    Burst originatingBurst();
    /**
     * Removes the specified <code>Invocation</code> object from this one's
     *  collection of callees, if present.
     */
    void removeCallee(Invocation callee);
    /**
     * Returns the return value of this invocation, if any.
     */
    Value returnValue();
    /**
     * Returns the start time of this invocation.
     */
    long start();
    /**
     * Sets the start time of this invocation.
     */
    void start(long value);
    /**
     * Returns the <code>Burst</code> in which this invocation ends.
     */
    Burst terminatingBurst();
    /**
     * Returns the thread of this invocation, or null if it has no single thread.
     */
    default JThread thread() { return null; }
	/**
	 * Redeclaring toString adds no obligation, since every class inherits one from Object.
	 * MockRootInvocation overrides it.
	 */
	String toString();
    /**
     * Gets the time in cycles that this invocation occurs coded as an int.
     */
    int utime();

}
