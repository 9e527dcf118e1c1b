package torrerio.tree;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is intended to act as an abstract base class for other tree node
 * implementation classes.  It provides a default implementation of a few of
 * the methods in the TreeNode interface.
 */
public abstract class AbstractTreeNode implements TreeNode, List {

	/**
	 * Appends node after the existing children and makes this node its parent. When the array is
	 * full it grows by half its length, and by at least one slot.
	 */
	public void add(TreeNode node) {
		node.parent(this);
		if (_children!=null) {
			// expand the vector if necessary
			if (_childCount>=_children.length) {
				// Growth is half the current length, rounded down. For example, a length of 4
				// gives (4*2)/4 = 2, so the array grows to 6 slots.
				int increment = (_children.length*2)/4;

				// For a length of 1 the half rounds down to 0. Without this, the array would not
				// grow and the store below would run past its end.
				if (increment==0) increment = 1;
				TreeNode[] newVector = new TreeNode[_children.length+increment];
				System.arraycopy(_children, 0, newVector, 0, _children.length);
				_children = null;
				_children = newVector;
			}
			_children[_childCount++] = node;
		} else {
			// The first child allocates a one-slot array, and _childCount is still 0 here.
			_children = new TreeNode[1];
			_children[_childCount++] = node;
		}
	}
	/**
	 * Puts node in the child slot index, which must be below the child count, replacing what was
	 * there; the sorts of SymObject reorder children this way.
	 */
	public void add(TreeNode node, int index) {
		node.parent(this);
		_children[index] = node;
	}
    /**
     * Returns the child at a particular integer <code>index</code>.
     */
    public TreeNode child(int i) {
		if (_children==null) return null;
		// Indices at or beyond the child count return null instead of reading the spare slots.
		if (i>=_childCount) return null;
		return _children[i];
    }
    /**
     * Returns this node as the list of its children, or null if it has none.
     */
    public List kids() {
		// The node returns itself viewed as a List. It returns null until a first child has been
		// added.
		if (_children==null) return null;
		return this;
    }
    /**
     * Returns the number of children.
     */
    public int numberOfChildren() {
		return _children==null?0:_childCount;
    }
    /**
     * Returns the parent of this node.
     */
    public TreeNode parent() {
		return _parent;
    }
    /**
     * Sets the parent of this node.
     */
    public void parent(TreeNode parent) {
		_parent = parent;
    }
    /**
     * Removes node, found by identity, from the children; the later children move up one slot.
     */
    public void remove(TreeNode node) {
		for (int i = 0; i < _childCount; i++) {
			if (_children[i] == node) {
				System.arraycopy(_children, i + 1, _children, i, _childCount - i - 1);
				_children[--_childCount] = null;
				return;
			}
		}
	}

/***************************************************************/
/*** implement List interface ***/
	public boolean add(Object o) {
		System.out.println("add(Object o)");
		return false;
	}
	public void add(int index, Object element) {
		System.out.println("add(int index, Object element)");
	}
	public boolean addAll(Collection c) {
		System.out.println("addAll(Collection c)");
		return false;
	}
	public boolean addAll(int index, Collection c) {
		System.out.println("addAll(int index, Collection c)");
		return false;
	}
	public void  clear() {
		System.out.println("clear()");
	}
	public boolean  contains(Object o) {
		System.out.println("contains(Object o)");
		return false;
	}
	public boolean  containsAll(Collection c) {
		System.out.println("containsAll(Collection c)");
		return false;
	}
	public Object  get(int index) {
		System.out.println("get(int index)");
		return null;
	}
	public int  indexOf(Object o) {
		System.out.println("indexOf(Object o)");
		return 0;
	}
	public boolean  isEmpty() {
		System.out.println("isEmpty()");
		return false;
	}
	public Iterator  iterator() {
		System.out.println("iterator()");
		return null;
	}
	public int  lastIndexOf(Object o) {
		System.out.println("lastIndexOf(Object o)");
		return 0;
	}
	public ListIterator  listIterator() {
		System.out.println("listIterator()");
		return null;
	}
	public ListIterator  listIterator(int index) {
		System.out.println("listIterator(int index)");
		return null;
	}
	public boolean  remove(Object o) {
		System.out.println("remove(Object o)");
		return false;
	}
	public Object  remove(int index) {
		System.out.println("remove(int index)");
		return null;
	}
	public boolean  removeAll(Collection c) {
		System.out.println("removeAll(Collection c)");
		return false;
	}
	public boolean  retainAll(Collection c) {
		System.out.println("retainAll(Collection c)");
		return false;
	}
	public Object  set(int index, Object element) {
		System.out.println("set(int index, Object element)");
		return null;
	}
	public int  size() {
		System.out.println("size()");
		return 0;
	}
	public List  subList(int fromIndex, int toIndex) {
		System.out.println("subList(int fromIndex, int toIndex)");
		return null;
	}
	public Object [] toArray() {
		System.out.println("toArray()");
		return null;
	}
	public Object [] toArray(Object [] a) {
		System.out.println("toArray(Object[] a)");
		return null;
	}
/***************************************************************/

/***************************************************************/
	private TreeNode[] _children;
	/**
	 * Number of children held. Slots from _childCount to the end of _children are spare capacity.
	 */
	private int _childCount = 0;
	private TreeNode _parent;
/***************************************************************/
}
