package torrerio.tree;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import torrerio.util.IntStack;

/**
 * A depth-first enumerator for the entire ready-for-post-order
 * callee subtree rooted at a given (method) execution.
 */
public class InvocationCalleeEnumerator implements Enumeration {

	/**
	 * Creates an enumerator that will enumerate all of root's callees.
	 */
	public InvocationCalleeEnumerator(Invocation root) {
		this(root, false);
	}

	/**
	 * Creates an enumerator that will enumerate root's callees and
	 * optionally root itself.
	 */
	public InvocationCalleeEnumerator(Invocation root, boolean includeRoot) {
		_root = root;
		_includeRoot = includeRoot;
		_current = null;
		_stack = IntStack.create();
	}

	/**
	 * Returns true if the enumeration has more elements.
	 */
	public boolean hasMoreElements() {
		// In post-order the root comes last. When the root is included it is the final element.
		// Otherwise the final element is the root's last callee, the node visited just before the
		// root.
		if (_includeRoot) {
			if (_current==_root) {
				return false;
			}
		} else {
			int numRootCallees = _root.numberOfCallees();
			// A root with no callees, when excluded, gives an empty enumeration.
			if (numRootCallees==0 || _current==_root.callee(numRootCallees-1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the next element of this enumeration if this enumeration
	 * object has at least one more element to provide.
	 */
	public Object nextElement() {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}

		// The first call descends to the leftmost leaf. If the root has no callees, that leaf is
		// the root itself.
		if (_current==null) {
			_current = _root;
			positionAtFirstLeaf();
		} else {
			// The stack top is _current's index within its caller. The step moves to the next
			// sibling and descends to that sibling's leftmost leaf. Once the siblings are
			// exhausted it returns the caller, after all of that caller's callees.
			int nextCalleeIndex = _stack.pop()+1;
			Invocation caller = _current.caller();
			if (nextCalleeIndex<caller.numberOfCallees()) {
				_current = caller.callee(nextCalleeIndex);
				_stack.push(nextCalleeIndex);
				positionAtFirstLeaf();
			} else {
				_current = caller;
			}
		}

		return _current;
	}

// PROTECTED REGION
	/**
	 * The current result from nextElement().
	 */
	protected Invocation _current;
	/**
	 * Indicates if root should be included in the enumeration.
	 */
	protected boolean _includeRoot;
	/**
	 * The root element for this enumeration.
	 */
	protected Invocation _root;
	/**
	 * Saves callee indices as enumeration progresses.
	 */
	protected IntStack _stack;
// END PROTECTED REGION

	// Finds, in a depth-first manner, the leftmost leaf in an invocation
	// tree.
	protected void positionAtFirstLeaf() {
		// Pushes 0 for each level descended, so the stack holds one index per level between the
		// root and _current.
		while (_current.numberOfCallees()>0) {
			_stack.push(0);
			_current = _current.callee(0);
		}
	}
}
