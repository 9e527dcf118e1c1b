/*
 * Keeps every recorded path as a pair of invocations, a head and a tail, in one static list;
 * addPath creates each path with the next id from a counter that starts at 0. Each metric walks
 * from the tail up through parent links until it reaches null, so the walk does not stop at the
 * head. It counts all invocations, counts constructor calls, or sums base time along that chain.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.StdInvocation;

public class JPath extends JElement {
	static final Vector _allPaths = new Vector();
	static int _nextPathNumber = 0;

	final StdInvocation _head;

	final StdInvocation _tail;

	public JPath(StdInvocation head, StdInvocation tail) {
		super(_nextPathNumber++);
		_head = head;
		_tail = tail;
	}

	public static void addPath(StdInvocation head, StdInvocation tail) {
		_allPaths.addElement(new JPath(head, tail));
	}

	public static Enumeration all() {
		return _allPaths.elements();
	}

	/**
	 * Returns the shared static vector itself, so a change made through it also shows up in all().
	 */
	public static Vector allVector() {
		return _allPaths;
	}

	public StdInvocation head() {
		return _head;
	}

	public int objectsOnPath() {
		int constructors = 0;

		StdInvocation me = _tail;
		while (me != null) {
			if (me.message().isConstructor()) {
				constructors++;
			}
			me = (StdInvocation) me.parent();
		}
		return constructors;
	}

	public int length() {
		int length = 0;

		StdInvocation me = _tail;
		while (me != null) {
			length++;
			me = (StdInvocation) me.parent();
		}
		return length;
	}

	/**
	 * given an invocation in the tree
	 * return the root of the tree
	 */
	public static StdInvocation rootOfTree(StdInvocation inv) {
		// Gets the registered tree model by name and returns the root it holds for the
		// invocation's thread.
		TreeModel treeModel = (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");

		return (StdInvocation) treeModel.root(inv.thread());
	}

	public StdInvocation tail() {
		return _tail;
	}

	public long timeOnPath() {
		long total = 0;
		StdInvocation me = _tail;
		while (me != null) {
			total += me.getBaseTime();
			me = (StdInvocation) me.parent();
		}
		return total;
	}

	public JThread thread() {
		return _tail.thread();
	}

}
