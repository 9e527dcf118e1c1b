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
		if (myVector!=null) {
			// expand the vector if necessary
			if (pointer>=myVector.length) {
				// Growth is half the current length, rounded down. For example, a length of 4
				// gives (4*2)/4 = 2, so the array grows to 6 slots.
				int increment = (myVector.length*2)/4;

				// For a length of 1 the half rounds down to 0. Without this, the array would not
				// grow and the store below would run past its end.
				if (increment==0) increment = 1;
				TreeNode[] newVector = new TreeNode[myVector.length+increment];
				System.arraycopy(myVector, 0, newVector, 0, myVector.length);
				myVector = null;
				myVector = newVector;
			}
			myVector[pointer++] = node;
		} else {
			// The first child allocates a one-slot array, and pointer is still 0 here.
			myVector = new TreeNode[1];
			myVector[pointer++] = node;
		}
	}
	/**
	 * Puts node in the child slot index, which must be below the child count, replacing what was
	 * there; the sorts of SymObject reorder children this way.
	 */
	public void add(TreeNode node, int index) {
		node.parent(this);
		myVector[index] = node;
	}
    /**
     * Returns the child at a particular integer <code>index</code>.
     */
    public TreeNode child(int i) {
		if (myVector==null) return null;
		// Indices at or beyond the child count return null instead of reading the spare slots.
		if (i>=pointer) return null;
		return myVector[i];
    }
    /**
     * Returns this node as the list of its children, or null if it has none.
     */
    public List kids() {
		// The node returns itself viewed as a List. It returns null until a first child has been
		// added.
		if (myVector==null) return null;
		return (List)this;
    }
    /**
     * Returns the number of children.
     */
    public int numberOfChildren() {
		return myVector==null?0:pointer;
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
		for (int i = 0; i < pointer; i++) {
			if (myVector[i] == node) {
				System.arraycopy(myVector, i + 1, myVector, i, pointer - i - 1);
				myVector[--pointer] = null;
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
	private TreeNode[] myVector;
	/**
	 * Number of children held. Slots from pointer to the end of myVector are spare capacity.
	 */
	private int pointer = 0;
	private TreeNode _parent;
/***************************************************************/
}
