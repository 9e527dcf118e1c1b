/*
 * Holds an ordered list of Data of one DataAdapter type in a Vector and answers positional access,
 * membership and distinct attribute values. The Vector constructor keeps the caller's vector by
 * reference, while the Enumeration, array and single-element constructors fill a new one.
 * contains() builds a Hashtable of the elements the first time it runs and uses it for later
 * lookups. copy() and toVector() clone only the vector, so both sets hold the same Data objects.
 */
package torrerio.data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An ordered set of Data objects, all of one DataAdapter type, as handed
 * between queries, selections, transformations and views.
 **/

public class DataSet implements Searchable {
  protected DataAdapter  _type;
  /**
   * Held by reference: Query.evaluate fills the vector after building the set.
   */
  protected Vector       _elements;
  protected String       _description;
  /** Built on the first contains() and rebuilt when the element count changes. */
  protected Hashtable    _members;

  /**
   * No copy is made, so later changes to the caller's vector show in this set and in getRowCount.
   */
  public DataSet(DataAdapter type, Vector elements) {
    _type = type;
    _elements = elements;
  }

  public DataSet(DataAdapter type, Enumeration elements) {
    this(type, new Vector());
    while (elements.hasMoreElements())
      _elements.addElement(elements.nextElement());
  }

  public DataSet(DataAdapter type, Data[] elements) {
    this(type, new Vector(elements.length));
    for (int i = 0; i < elements.length; i++)
      _elements.addElement(elements[i]);
  }

  /**
   * The set takes its type from the datum's own adapter.
   */
  public DataSet(Data single) {
    this(single.adapter(), new Vector(1));
    _elements.addElement(single);
  }

  public DataAdapter adapter() {
    return _type;
  }

  public boolean contains(Object o) {
    // The table is sized at twice the count plus one, so lookups after the first build take
    // constant time.
    if (_members == null || _members.size() != _elements.size()) {
      _members = new Hashtable(_elements.size() * 2 + 1);
      for (int i = 0; i < _elements.size(); i++)
        _members.put(_elements.elementAt(i), Boolean.TRUE);
    }
    // A null argument answers false before the lookup, because Hashtable.containsKey throws on
    // null.
    return o != null && _members.containsKey(o);
  }

  /**
   * Stops at the first shared element, so an empty other answers false without building the member
   * table.
   */
  public boolean containsAny(DataSet other) {
    for (int i = 0; other.hasElement(i); i++)
      if (contains(other.getObject(i)))
        return true;
    return false;
  }

  public boolean containsAny(Vector other) {
    for (int i = 0; i < other.size(); i++)
      if (contains(other.elementAt(i)))
        return true;
    return false;
  }

  /**
   * The description is carried over, but the member table is not; the copy builds its own on its
   * first contains().
   */
  public DataSet copy() {
    DataSet result = new DataSet(_type, toVector());
    result._description = _description;
    return result;
  }

  public DataSet dataset() {
    return this;
  }

  public String description() {
    return _description;
  }

  public Data getObject(int i) {
    return (Data) _elements.elementAt(i);
  }

  public int getRowCount() {
    return _elements.size();
  }

  public boolean hasElement(int i) {
    return i >= 0 && i < _elements.size();
  }

  public int indexOf(Object o) {
    return _elements.indexOf(o);
  }

  /**
   * The two sets then share one element vector. Clearing the member table makes the next
   * contains() rebuild it from the new elements, and the description stays unchanged.
   */
  public void setDataSet(DataSet dataSet) {
    _type = dataSet._type;
    _elements = dataSet._elements;
    _members = null;
  }

  public void setDescription(String description) {
    _description = description;
  }

  /**
   * Answers a fresh Vector of the elements, which the caller may change.
   */
  public Vector toVector() {
    return (Vector) _elements.clone();
  }

  /**
   * Answers the distinct values of the attribute over the elements, in the
   * order they are first met.
   */
  public Vector uniqueValues(int attribute) {
    Vector result = new Vector();
    Hashtable seen = new Hashtable();
    for (int i = 0; i < _elements.size(); i++) {
      Object value = _type.getValueAt(getObject(i), attribute);
      // Hashtable.put answers the previous value, so null means the value is new. For example,
      // values A, B, A give [A, B]. Null values are skipped because a Hashtable can't hold them.
      if (value != null && seen.put(value, value) == null)
        result.addElement(value);
    }
    return result;
  }

  public String toString() {
    int n = _elements.size();
    // One element uses the singular type name; zero or several use the plural, for example "3 "
    // plus pluralName().
    return n + " " + (n == 1 ? _type.typeName() : _type.pluralName());
  }
}
