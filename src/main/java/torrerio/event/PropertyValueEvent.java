/*
 * Reports a value seen for a named property, with its timestamp, thread, call depth, object and
 * class. It builds on ValueEvent without a message and keeps the property name itself. It is
 * delivered through its own registry to each PropertyValueHandler whose interestedIn accepts it.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

public class PropertyValueEvent extends ValueEvent {

  String _propertyName;

  public PropertyValueEvent(long timestamp,
                            JThread thread,
                            int depth,
                            String propertyName,
                            JObject associated_object,
                            JClass objects_class,
                            Value value) {

      // The message slot of ValueEvent is given null, and the property name is kept separately.
      super(timestamp, thread, depth, associated_object, objects_class, null, value);
      _propertyName = propertyName;
  }

  public void deliver() {
    deliver(this);
  }

  public static void deliver(PropertyValueEvent e) {

    if (_registry != null)
      for (int i=0; i < _registry.size(); i++) {
        PropertyValueHandler h = (PropertyValueHandler) _registry.elementAt(i);
        if (h.interestedIn(e)) {
          h.handle(e);
        }
      }
  }

  /**
   * The key is the property name alone, so events with the same name on different objects or
   * classes produce the same string.
   */
  public String hash() {
    return propertyName();
  }

  public String propertyName() {
      return _propertyName;
  }

  static Vector _registry;

  public static void register(PropertyValueHandler h) {
    // Keeps the vector Registrar returns, because the registry starts null.
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(PropertyValueHandler h) {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public String toString (){
    return new StringBuffer("PropertyValueEvent: ").
             append(timestamp()).
             append(" ").
             append(thread()).
             append(" ").
             append(propertyName()).
             append(" ").
             append(value()).toString();
  }

  public static void unregister(PropertyValueHandler h) {
    Registrar.unregister(h, _registry);
  }
}
