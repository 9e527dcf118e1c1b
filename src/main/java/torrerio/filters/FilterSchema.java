/*
 * Ordered catalogue of filter properties kept in three lists: all properties, the editable ones
 * and the index properties. addIndexProperty also adds to the full list, so index properties
 * always appear among all properties. Lookups rely on each property's equals, which for
 * AbstractFilterProperty compares name and class.
 */
package torrerio.filters;

import java.util.Vector;

public class FilterSchema {

	final Vector _indexProperties = new Vector();
	final Vector _editableProperties = new Vector();
	final Vector _allProperties = new Vector();


	public void addIndexProperty(FilterProperty property, boolean editable) {
		_indexProperties.addElement(property);
		addProperty(property, editable);
	}
	/**
	 * Duplicates are not checked: adding the same property twice lists it twice and raises
	 * numProperties.
	 */
	public void addProperty(FilterProperty property, boolean editable) {
		_allProperties.addElement(property);
		if (editable) {
			_editableProperties.addElement(property);
		}
	}
	/**
	 * i must lie between 0 and numIndexProperties() - 1, or Vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public FilterProperty getIndexProperty(int i) {
		return (FilterProperty)(_indexProperties.elementAt(i));
	}
	public FilterProperty getProperty(int i) {
		return (FilterProperty)(_allProperties.elementAt(i));
	}
	public boolean hasIndexProperty(FilterProperty property) {
		return _indexProperties.contains(property);
	}
	public boolean hasProperty(FilterProperty property) {
		return _allProperties.contains(property);
	}
	public boolean isEditable(FilterProperty property) {
		return _editableProperties.contains(property);
	}
	public int numIndexProperties() {
		return _indexProperties.size();
	}
	public int numProperties() {
		return _allProperties.size();
	}
}
