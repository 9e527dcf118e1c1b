/*
 * Collects invocations from a call tree into a vector, then steps through that vector in both
 * directions. Each add variant stores its criterion in a field and walks the tree from the given
 * invocation in pre-order, visiting callees in index order. It appends every node whose message,
 * object, class of object or implementor is the same instance as the criterion. Repeated calls
 * append to the same vector, so the same invocation can appear more than once.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;

/**
 * This enumerator enumerates over a tree of invocations.
 */
public class InvocationEnumerator implements Enumeration {

    public InvocationEnumerator() {
		// intentionally left blank
    }
    public InvocationEnumerator(Invocation inv, JMessage msg) {
		add(inv, msg);
    }
    public InvocationEnumerator(Invocation inv, JObject o) {
		add(inv, o);
    }
	public void add(Invocation inv) {
		found.addElement(inv);
	}
	public void add(Invocation inv, JMessage msg) {
		_msg = msg;
		// A null start still records the criterion, but nothing is searched.
		if (inv==null) return;

		traverseWithMethod(inv);
	}
	public void add(Invocation inv, JObject o) {
		_object = o;
		if (inv==null) return;

		traverseWithObject(inv);
	}
	/**
	* Add invocations by instanceOf
	*/
	public void addByClass(Invocation inv, JClass c) {
		_class = c;
		if (inv==null) return;

		traverseWithClass(inv);
	}
	/**
	* Add invocations by implementor
	*/
	public void addByImplementor(Invocation inv, JClass implementor) {
		_class = implementor;
		if (inv==null) return;

		traverseWithImplementor(inv);
	}


	/*** enumeration interface ***/
	public Object currentElement() {
		// Clamps the cursor into 0..size-1 first. Before any nextElement this returns the first
		// match, and after stepping past the end it returns the last.
		if (index<0) index=0;
		if (index>=found.size()) index=found.size()-1;
		return found.elementAt(index);
	}

    public boolean hasLessElements() {
		if (index>0) return true;
		return false;
    }

    public boolean hasMoreElements() {
		if (index<(found.size()-1)) return true;
		return false;
    }

	public int indexOf() {
		return index;
	}

    /**
     * The cursor starts at -1, so the first call pre-increments it to 0. hasMoreElements turns
     * false once the cursor reaches size-1.
     */
    public Object nextElement() {
		if (index<-1) index=-1;
		return found.elementAt(++index);
    }

    public Object previousElement() {
		if (index>found.size()) index=found.size();
		// Pre-decrements the cursor: with three matches and the cursor on index 2, this returns
		// index 1.
		return found.elementAt(--index);
    }

	public void setIndex(int ind) {
		index = ind;
	}

	public int size() {
		return found.size();
	}
	/**** Private Methods ****/

	private void traverseWithClass(Invocation inv) {
		if (inv.object().instanceOf()==_class) {
			found.addElement(inv);
		}

		int fanout = inv.numberOfCallees();

		for (int i=0; i<fanout; i++) {
			traverseWithClass (inv.callee(i));
		}
	}
	private void traverseWithImplementor(Invocation inv) {
		if (inv.implementor()==_class) {
			found.addElement(inv);
		}

		int fanout = inv.numberOfCallees();

		for (int i=0; i<fanout; i++) {
			traverseWithImplementor(inv.callee(i));
		}
	}
	private void traverseWithMethod(Invocation inv) {
		if (inv.message()==_msg) {
			found.addElement(inv);
		}

		int fanout = inv.numberOfCallees();

		for (int i=0; i<fanout; i++) {
			traverseWithMethod(inv.callee(i));
		}
	}
	private void traverseWithObject(Invocation inv) {
		if (inv.object()==_object) {
			found.addElement(inv);
		}

		int fanout = inv.numberOfCallees();

		for (int i=0; i<fanout; i++) {
			traverseWithObject(inv.callee(i));
		}
	}

	/**** Private Members ****/
	private JClass _class;
	private JMessage _msg;
	private JObject _object;
	private int index = -1;
	private Vector found = new Vector();

}
