/*
 * Gathers objects in a hashtable keyed by object, each with an ObjectEnumeratorData counting how
 * often addUnique met it. It then enumerates them through an array snapshot that initFound builds
 * lazily. Every add clears the snapshot, so the next read rebuilds it in hashtable order and any
 * earlier sort is lost. nextElement and previousElement return the data entries, while elementAt
 * returns the object itself.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.Hashtable;

import torrerio.entities.JClass;
import torrerio.entities.JObject;

/**
 * This enumerator enumerates over a tree of related objects.
 */
public class ObjectEnumerator implements Enumeration {

	public ObjectEnumerator() {
		// intentionally left blank
	}
	public ObjectEnumerator(JClass c) {
		add(c);
	}
	public void add(JClass c) {
		int numinst = c.numberOfInstances();
		for (int i=0; i<numinst; i++) {
			JObject o = c.instance(i);
			add(o);
		}
	}
	public void add(JObject o) {
		// Puts a fresh entry for o, replacing any earlier entry and its count.
		_data.put(o, new ObjectEnumeratorData(o));
		_found = null;
	}
    /**
	 * Traverses domination edges.
	 */
    public void addReferands(JObject o) {
		int numreferands = o.numReferands();
		for (int i=0; i<numreferands; i++) {
			JObject refand = o.referand(i);
			addUnique(refand);
		}
	}
    /**
	 * Traverses reference edges.
	 */
    public void addReferees(JObject o) {
		int numrefs = o.numRefs();
		for (int i=0; i<numrefs; i++) {
			JObject refee = o.ref(i);
			addUnique(refee);
		}
	}
ObjectEnumeratorData _last = null;
JObject _lastObject = null;
	public void addUnique(JObject o) {
		// An object equal to the previous call's object has its cached entry incremented without a
		// lookup. Otherwise an existing entry is incremented or a new one is stored. Example:
		// adding a, a, b, a creates a and increments it twice, and creates b once.
		if (_lastObject==o) {
			_last.incrMultiplicity();
		} else {
			ObjectEnumeratorData data=(ObjectEnumeratorData)_data.get(o);
			if (data==null) {
				data = new ObjectEnumeratorData(o);
				_data.put(o, data);
			} else {
				data.incrMultiplicity();
			}
			_last = data;
			_lastObject = o;
		}
		_found = null;
	}
	public JObject elementAt(int i) {
		if (_found==null) initFound();
		return _found[i].object();
	}
	public Enumeration elements() {
		// Before the snapshot exists, this hands out the hashtable's data entries directly.
		// Afterwards it returns this enumerator with its current cursor.
		if (_found==null) return _data.elements();
		else return this;
	}
	public boolean hasLessElements() {
		if (index>=0) return true;
		return false;
	}
	public boolean hasMoreElements() {
		if (_found==null) initFound();
		if (index<_found.length) return true;
		return false;
	}
	public int indexOf() {
		return index;
	}
	/**
	* Used to initialize _found once we know all the objects have
	* been found.
	*/
	void initFound() {
		_found = new ObjectEnumeratorData[_data.size()];
		Enumeration e = _data.elements();
		int i=0;
		while (e.hasMoreElements()) {
			_found[i++] = (ObjectEnumeratorData)e.nextElement();
		}
	}
	public Object nextElement() {
		if (_found==null) initFound();
		if (index<0) index=0;
		return _found[index++];
	}
	/**
	* If objects can be imagines as columns and rows
	* of domination relationships, what is the multiplicity
	* int the i'th row.
	*/
	public int numrefs(int i) {
		if (_found==null) initFound();
		return _found[i].multiplicity();
	}

	public Object previousElement() {
		if (_found==null) initFound();
		if (index>=_found.length) index=_found.length-1;
		return _found[index--];
	}
	/**
	 * Sort the object names.
	 */
	protected void quickNameSort(int left, int right) {
		// Quicksort on the objects' class names. The middle element becomes the pivot at the left,
		// and each element whose class name sorts before the pivot's moves into the left
		// partition; an element with no class stays right of it. Example: B, A, C becomes A, B, C
		// after the first swap.
		if (left>=right) return;
		quickswap(left, (left+right)/2);
		int last = left;
		for (int i=left+1; i<=right; i++) {
			JObject object=_found[i].object();
			JClass objectClass= object.instanceOf();
			JObject pivot=_found[left].object();
			JClass pivotClass= pivot.instanceOf();
			if (objectClass!=null && pivotClass!=null &&
				objectClass.toString().compareTo(pivotClass.toString()) < 0) {
				quickswap(++last, i);
			}
		}
		quickswap(left, last);
		quickNameSort(left, last-1);
		quickNameSort(last+1, right);
	}
	protected void quickswap(int i, int j) {
		ObjectEnumeratorData o = _found[i];
		_found[i] = _found[j];
		_found[j] = o;
	}
	public int size() {
		return _data.size();
	}
		/**
		 * Sort the object names.
		 */
		public void sort() {
			// The snapshot is rebuilt before sorting, so each sort starts from hashtable order.
			initFound();
			quickNameSort(0, _found.length-1);
		}

		public String toString() {
			return _data.toString();
	}
	private int index = 0;
	final Hashtable _data = new Hashtable();

	/**
	* Used to enumerate.
	*/
	private ObjectEnumeratorData[] _found;

}
