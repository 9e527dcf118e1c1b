package torrerio.models;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.event.SelectionEvent;
import torrerio.tasks.Cast;
import torrerio.tasks.Transformation;

/**
 * A SelectionModel is a repository for a set of selected entities.
 *
 */
public class SelectionModel {
	
	/**
	 * Maps each selected Data to itself for membership tests; _elements keeps the same entries in
	 * insertion order for selection(i).
	 */
	private final Hashtable<Data, Data> _selections = new Hashtable<Data, Data>();
	/**
	 * Replaced rather than cleared by setSelection; select(DataAdapter, Vector) adopts the
	 * caller's Vector itself. Empty before the first selection.
	 */
	private Vector _elements = new Vector();
	/**
	 * Every selected element shares this adapter; null after setSelection(null).
	 */
	private DataAdapter _type = null;
	private String _name;
	
	public SelectionModel(String name) {
		_name = name;
	}

	/**
	 * Adds the new selection.
	 * @param o Data representing the new selection.
	 */
	public void addSelection(Data o) {
		// Each value equals its key, so contains() here matches containsKey(). A repeated object
		// changes nothing and delivers no event.
		if (o != null && !_selections.contains(o)) {
			// An object of a different adapter replaces the whole selection, since only one type
			// is held at a time.
			if (o.adapter() != _type) {
				setSelection(o);
			} else {
				_selections.put(o, o);
				_elements.addElement(o);
				SelectionEvent.deliver(new SelectionEvent(this));
			}
		}
	}

	/**
	 * Adds the new selection set to this model.
	 * @param elements Set of entities to be added. Must be the same type as the
	 * current selection else the entire selection is replaced with the
	 * new selection set.
	 */
	public void addSelection(DataSet elements) {
		if (elements.adapter() == _type) {
			for (int i = 0; elements.hasElement(i); i++) {
				Data o = elements.getObject(i);
				if (_selections.put(o, o) == null) {
					_elements.addElement(o);
				}
			}
			// One event for the whole set, not one per element.
			SelectionEvent.deliver(new SelectionEvent(this));
		} else {
			setSelection(elements);
		}
	}

	/**
	 * Convenience method, selects the Data object <code>o</code>. If 
	 * <code>o</code> is already in the selection set, it is removed.
	 * Otherwise, it is added.
	 * @param o Data representing the new selection.
	 * @param modify Indicates whether or not the user wants to
	 * add to an existing selection.
	 */
	public void adjustSelection(Data o, boolean modify) {
		// With modify the object is toggled; without it the selection becomes just this object.
		if (modify) {
			if (contains(o))
				removeSelection(o);
			else
				addSelection(o);
		} else {
			setSelection(o);
		}
	}
	
	/**
	 * Convenience method, adds the Data set <code>elements</code> to the selection
	 * set. If any of <code>elements</code> is already in the selection set, they are 
	 * removed. Otherwise, they are added.
	 * @param elements DataSet to be added or removed.
	 * @param modify Indicates whether or not the user wants to
	 * add to an existing selection.
	 */
	public void adjustSelection(DataSet elements, boolean modify) {
		if (modify) {
			// If any element is already selected the whole set is removed; otherwise the whole set
			// is added.
			if (containsAny(elements)) 
				removeSelection(elements);
			else
				addSelection(elements);
		} else {
			setSelection(elements);
		}
	}
	
	public DataSet cast(Slice slice, DataAdapter type) {
		// Wraps the current elements as a DataSet of the current type before casting.
		DataSet selectedSet = new DataSet(_type, _elements);
		return Cast.cast(selectedSet, slice, type);
	}
	
	public DataSet castOrTransform(
		Slice slice, 
		DataAdapter type, 
		Transformation transformation) throws QueryEvaluationException {
		
		DataSet selectedSet = new DataSet(_type, _elements);
		DataSet result = null;
		// A transformation takes precedence; type is used only when transformation is null.
		if (transformation != null) {
			result = transformation.transform(selectedSet, slice);
		} else {
			result = Cast.cast(selectedSet, slice, type);
		}
		return result;
	}

	/**
	 * Indicates if <code>object</code> is a selected object.
	 * @param object Object being queried.
	 * @return true is <code>object</code> is selected, false otherwise.
	 */
	public boolean contains(Data object) {
		// Objects of another adapter are never reported as selected.
		if (object.adapter() != _type) {
			return false;
		}
		return _selections.containsKey(object);
	}

	/**
	 * Indicates if any of the elements in the <code>elements</code>
	 * set are present in the current selection set.
	 * @param type DataAdapter to be checked for containment.
	 * @param elements Vector of elements to check for.
	 * @return true if a match is found, false otherwise
	 */
	public boolean containsAny(DataAdapter type, Vector elements) {
		// Adapters are compared by identity.
		if (type != _type) {
			return false;
		}
		Enumeration e = elements.elements();
		Data d;
		while (e.hasMoreElements()) {
			d = (Data) e.nextElement();
			if (_selections.contains(d)) {
				return true;
			}
		}
		return false;  // not found
	}

	/**
	 * Indicates if any of the entities in <code>elements</code>
	 * are selected.
	 * @param elements Set of entities to be searched.
	 * @return true if at least one matching selection is found,
	 *		false otherwise.
	 */
	public boolean containsAny(DataSet elements) {
		if (elements.adapter() != _type) {
			return false;
		}
		return elements.containsAny(new DataSet(_type, _elements));
	}

	/**
	 * Enumerates the live vector, so later changes made through addSelection or removeSelection
	 * show through.
	 */
	public Enumeration elements() {
		return _elements.elements();
	}

	public boolean isEmpty() {
		if (_selections.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the selected JMessage. Only valid if the
	 * DataAdapter of the currently selection set is
	 * for the MessageDataAdapter type.
	 * @return selected JMessage. Returns null if no
	 * selection is present.
	 */
	public JMessage message() {
		// Only the first selected element is returned, even when several are selected.
		if (_type == MessageDataAdapter.type()) {
			if (_selections.size() > 0) {
				return (JMessage) selection(0);
			}
		}
		return null;
	}

	public String name() {
		return _name;
	}

	public int numberOfSelections() {
		return _selections.size();
	}

	/**
	 * Returns the selected JObject. Only valid if the
	 * DataAdapter of the currently selection set is
	 * for the ObjectDataAdapter type.
	 * @return selected JObject. Returns null if no
	 * selection is present.
	 */
	public JObject object() {
		if (_type == ObjectDataAdapter.type()) {
			if (_selections.size() > 0) {
				return (JObject) selection(0);
			}
		}
		return null;
	}
	
	/**
	 * Removes <code>o</code> from the selection set.
	 * @param o Data object to remove from the selection set.
	 */
	public void removeSelection(Data o) {
		// An event is delivered even when o was not selected.
		if (o != null) {
			_selections.remove(o);
			_elements.removeElement(o);
			SelectionEvent.deliver(new SelectionEvent(this));
		}
	}

	/**
	 * Removes any overlapping selections. After this removal the
	 * selection set will contain only those elements that are
	 * not in <code>elements</code>.
	 * @param elements Data set to be removed.
	 */
	public void removeSelection(DataSet elements) {
		// An event is delivered even if nothing was removed, and _type stays set when the
		// selection becomes empty.
		for (int i = 0; elements.hasElement(i); i++) {
			_selections.remove(elements.getObject(i));
			_elements.removeElement(elements.getObject(i));
		}
		SelectionEvent.deliver(new SelectionEvent(this));
	}

	/**
	 * Sets the selection to the single Data object <code>o</code>.
	 * @param o Data object to be selected.
	 */
	public void select(Data o) {
		setSelection(o);
	}

	/**
	 * Replaces the current selection set with the <code>elements</code>
	 * vector of Data objects. The new set need not have the same
	 * type as the current selection.
	 */
	public void select(DataAdapter type, Vector elements) {
		// The adapter is taken as given and is not checked against the elements.
		_selections.clear();
		_elements = elements;
		_type = type;
		Enumeration e = elements.elements();
		Data o;
		while (e.hasMoreElements()) {
			o = (Data) e.nextElement();
			_selections.put(o, o);
		}
		SelectionEvent.deliver(new SelectionEvent(this));
	}

	/**
	 * Index follows insertion order; an index outside 0..numberOfSelections()-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Data selection(int i) {
		return (Data) _elements.elementAt(i);
	}

	/**
	 * Sets the selection to the single Data object <code>o</code>
	 * and kills any existing selections.
	 * @param o Data object to be selected.
	 */
	public void setSelection(Data o) {
		// Null clears the selection and its type, with an event only if something was selected.
		if (o == null) {
			if (_selections.size() == 0) {
				return; // nothing changed
			}
			_selections.clear();
			_elements = new Vector();
			_type = null;
			SelectionEvent.deliver(new SelectionEvent(this));
			return;
		} else {
			// No event when o is already the sole selection.
			if (_selections.size() == 1 && contains(o)) {
				return; // already the sole selection, nothing changed
			}
		}
		_selections.clear();
		_selections.put(o, o);
		_elements = new Vector();
		_elements.addElement(o);
		_type = o.adapter();
		SelectionEvent.deliver(new SelectionEvent(this));
	}

	/**
	 * Replaces the selected object with the content
	 * of the <code>DataSet elements</code> parameter.
	 * @param elements Set of Data objects representing the
	 * new selection set.
	 */
	public void setSelection(DataSet elements) {
		_selections.clear();
		// The event is delivered even if the set equals the current selection; an empty set still
		// sets _type to its adapter.
		_elements = elements.toVector();
		_type = elements.adapter();
		for (int i = 0; elements.hasElement(i); i++) {
			Data o = elements.getObject(i);
			_selections.put(o, o);
		}
		SelectionEvent.deliver(new SelectionEvent(this));
	}

	/**
	 * Returns the DataAdapter of the currently selected
	 * data set.
	 * @return type DataAdapter type of the current selection
	 * set, null if nothing is selected.
	 */
	public DataAdapter type() {
		return _type;
	}
}
