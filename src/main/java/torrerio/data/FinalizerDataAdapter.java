/*
 * Presents heap objects reachable from the java/lang/ref/Finalizer class as a data set, adding a
 * "queue distance" column to the inherited object columns. all() scans every JObject, keeps those
 * whose eventuallyPointedToBy result is not -1, and caches the set in static fields until
 * refresh() clears the valid flag. The Finalizer class is looked up once, on first need, and kept.
 */
package torrerio.data;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;

public class FinalizerDataAdapter extends ObjectDataAdapter {

  static boolean _validAll = false;
  static DataSet _all;
  public static final int QUEUE_DISTANCE = 28;

  static JClass _finalizerClass;

private FinalizerDataAdapter() {
  super(1);
  defineColumn(QUEUE_DISTANCE,   "queue distance", "java.lang.Integer");

  // Copies the inherited viewable columns and appends the queue-distance column as the last entry.
  int[] inheritedAttributes = _viewableAttributes;
  _viewableAttributes = new int[inheritedAttributes.length + 1];
  for (int i = 0; i < inheritedAttributes.length; i++) {
    _viewableAttributes[i] = inheritedAttributes[i];
  }
  _viewableAttributes[inheritedAttributes.length] = QUEUE_DISTANCE;
}

public DataSet all() {
  if (!_validAll) {
    if (_finalizerClass == null) {
      _finalizerClass = JClass.lookup("java/lang/ref/Finalizer");
    }

    Vector everybody = new Vector();
    Enumeration e = JObject.all();
    while (e.hasMoreElements()) {
      JObject o = (JObject)e.nextElement();
      // The distance is used here only to filter; getValueAt recomputes it for each cell rather
      // than reading it from this scan.
      int distance = o.eventuallyPointedToBy(_finalizerClass);
      if (distance != -1) {
        everybody.addElement(o);
      }
    }

    _validAll = true;
    _all = new DataSet(type(), everybody);
  }
  return _all;
}

public Object getValueAt(Data object, int columnIndex) {
  // Columns numbered below QUEUE_DISTANCE belong to the superclass and are passed straight to it.
  if (columnIndex < QUEUE_DISTANCE) {
    return super.getValueAt(object, columnIndex);
  }

  JObject o = (JObject)object;
  switch (columnIndex) {
    case QUEUE_DISTANCE: {
      if (_finalizerClass == null) {
        _finalizerClass = JClass.lookup("java/lang/ref/Finalizer");
      }
      return new Integer(o.eventuallyPointedToBy(_finalizerClass));
    }
    default:
      return null;
  }
}

public String pluralName() {
  return "Finalizer enqueued";
}

public static void refresh() {
  // Only marks the cache stale; the next all() call rescans all objects.
  _validAll = false;
}

public static ObjectDataAdapter type() {
  return _type;
}
/**
 * This is the sole instance, built at class initialization through the private constructor; type()
 * returns it.
 */
protected static FinalizerDataAdapter _type = new FinalizerDataAdapter();

}
