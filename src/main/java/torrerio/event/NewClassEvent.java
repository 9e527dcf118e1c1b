/*
 * Announces a class object, storing it and its class in NewObjectEvent's object and type slots. It
 * keeps its own registry, so it reaches NewClassHandler listeners and not NewObjectHandler ones.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.util.Registrar;

public class NewClassEvent extends NewObjectEvent {

  public NewClassEvent() {
    this(0, null, null);
  }

  public NewClassEvent(long timestamp, JObject classObject, JClass classObjectClass) {
    super(timestamp, classObject, classObjectClass);
  }

  public void deliver() {
    // Inside this class the call resolves to deliver(NewClassEvent), the most specific overload,
    // rather than the inherited NewObjectEvent version.
    deliver(this);
  }

  public static void deliver(NewClassEvent e) {

    if (_registry != null) {
      for (int i=0; i < _registry.size(); i++) {
        NewClassHandler h = (NewClassHandler) _registry.elementAt(i);
        if (h.interestedIn(e)) {
          h.handle(e);
        }
      }
    }
  }

  private static Vector _registry;

  public static void register(NewClassHandler h) {
    // Keeps the vector Registrar returns, because the registry starts null.
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(NewClassHandler h) {
    return Registrar.registered(h, _registry);
  }


  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public String toString(){
    return new StringBuffer("NewClassEvent: ").
                           append(object()).
                           append(" ").
                           append(type()).
                           toString();
  }

  public static void unregister(NewClassHandler h) {
    Registrar.unregister(h, _registry);
  }
}
