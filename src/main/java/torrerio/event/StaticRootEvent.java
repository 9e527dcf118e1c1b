/*
 * Root event for a class and a group of objects. It keeps its own fields and overrides clazz() and
 * objs() to return them.
 */
package torrerio.event;

import torrerio.entities.JClass;
import torrerio.entities.JObject;

/** this is just a Root event */

public class StaticRootEvent extends RootEvent {

    private JObject[] _objs;
    private JClass _class;

    public StaticRootEvent(JClass clazz, JObject[] objs) {
        _objs = objs;
        _class = clazz;
    }

    public JClass clazz() {
        return _class;
    }

    public JObject[] objs() {
      return _objs;
    }

    public int numberOfObjects() {
      // A null array counts as zero objects.
      if (_objs == null) {
        return 0;
      }

      return _objs.length;
    }

    public JObject object(int i) {
      // There is no bounds check, so an index outside 0 to numberOfObjects()-1 throws.
      return _objs[i];
    }

    public String toString() {
      return new StringBuffer("StaticRootEvent, class: ").
                 append(_class).
                 append(", objects: ").
                 append(_objs).
                 toString();
    }

}
