/*
 * Sorts data items into numbered buckets, one per Slice filter, where a filter's index is its
 * position in the order it was added and -1 is the bucket for items no filter accepts.
 * bucket(Object) and buckets test items with each filter's evaluate, and label names a bucket
 * after its filter. remove shifts every later filter's index down by one.
 */
package torrerio.data;

import java.util.Vector;

public class FilterClassification extends CategoricalClassification {

  protected Vector _filters = new Vector();

public void add(Slice filter) {
  _filters.addElement(filter);
}

public int bucket(Object value) {
  Data v = (Data)value;
  // Scans from the last filter down, so the highest matching index wins. For example, if filters 0
  // and 2 both accept an item, the result is 2.
  for (int i = _filters.size() - 1; i >= 0; i--) {
    if (((Slice)_filters.elementAt(i)).evaluate(v)) {
      return i;
    }
  }
  return -1;
}

public int bucket(Slice slice) {
  return 0;
}

public int bucketFromSlice(Slice slice) {
  for (int i = 0; i < _filters.size(); i++) {
    // Compares by reference, so an equal but distinct Slice object gives -1.
    if (slice == ((Slice)_filters.elementAt(i))) { return i; }
  }
  return -1;
}

public Vector buckets(Data value) {
  Vector result = new Vector();
  // Unlike bucket(Object), this collects every accepting index in ascending order, and gives the
  // single entry -1 only when none match.
  for (int i = 0; i < _filters.size(); i++) {
    if (((Slice)_filters.elementAt(i)).evaluate(value)) {
      result.addElement(new Integer(i));
    }
  }
  if (result.size() == 0) {
    result.addElement(new Integer(-1));
  }
  return result;
}

public void classify(Vector values) {}

public Slice filter(int index) {
  return (Slice)_filters.elementAt(index);
}

public String label(int n) {
  if (n == -1) {
    return _nullBucketLabel;
  }
  else {
    return ((Slice)_filters.elementAt(n)).name();
  }
}

public int numBuckets() {
  return _filters.size();
}

public void remove(int index) {
  _filters.removeElementAt(index);
}

}
