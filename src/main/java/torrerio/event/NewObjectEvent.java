/*
 * Records the creation of an object: the time, the object and its class. deliver hands the event
 * to each NewObjectHandler in this class's private registry that says it is interested.
 * Registration goes through Registrar, and the result is stored back into the registry field.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.util.Registrar;

/** A NewObjectEvent corresponds to the new bytecode for the Java Virtual Machine. */

public class NewObjectEvent extends TimestampedEvent {

  private JObject _object;
  private JClass _class;

  public NewObjectEvent() {
    // The no-argument form gives a zero timestamp and a null object and class.
    this(0, null, null);
  }

  public NewObjectEvent(long timestamp, JObject object, JClass type) {
    super(timestamp);
    _object = object;
    _class = type;
  }

  public void deliver() {
    deliver(this);
  }

  public static void deliver(NewObjectEvent e) {
    // If no handler has ever registered, the registry is null and the event reaches no one.
    if (_registry != null)
      for (int i = 0; i < _registry.size(); i++) {
        NewObjectHandler h = (NewObjectHandler) _registry.elementAt(i);
        if (h.interestedIn(e)) {
          h.handle(e);
        }
      }
  }

  public JObject object() {
    return _object;
  }

  /** Event listener machinery */

  private static Vector _registry;

  public static void register(NewObjectHandler h) {
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(NewObjectHandler h) {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public String toString() {
    // StringBuffer prints a null object or type as the text "null".
    return new StringBuffer("NewObjectEvent: ").
               append(object()).
               append(" ").
               append(type()).
               toString();
  }

  public JClass type() {
    return _class;
  }

  public static void unregister(NewObjectHandler h) {
    Registrar.unregister(h, _registry);
  }


}
