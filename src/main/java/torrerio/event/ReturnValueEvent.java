/*
 * Reports the value a call returned, with its timestamp, thread, stack depth, receiving object,
 * implementing class and message, all held by ValueEvent. deliver passes the event to each
 * ReturnValueHandler in this class's registry that accepts it. Delivery does nothing until a
 * register call has set the registry.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

/** A ReturnValueEvent represents the return value of a call on the stack. */

public class ReturnValueEvent extends ValueEvent {


  public ReturnValueEvent(long timestamp,
                          JThread thread,
                          int depth,
                          JObject obj,
                          JClass implementor,
                          JMessage message,
                          Value value) {

    super(timestamp, thread, depth, obj, implementor, message, value);

  }

  public void deliver() {
    deliver(this);
  }

  public static void deliver(ReturnValueEvent e) {

    if (_registry != null)
      for (int i=0; i < _registry.size(); i++) {
        ReturnValueHandler h = (ReturnValueHandler) _registry.elementAt(i);
        if (h.interestedIn(e)) {
          h.handle(e);
        }
     }
  }


  public String hash() {
    // Joins the implementor and the message with a dot. For example, an implementor printing as
    // Foo and a message printing as bar give "Foo.bar". Both must be non-null, or the toString
    // call throws.
    return new StringBuffer(implementor().toString()).append(".").append(message().toString()).toString();
  }

  private static Vector _registry;

  public static void register(ReturnValueHandler h) {
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(ReturnValueHandler h) {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public Object returnValue() {
    // Takes the Value held by ValueEvent and returns that Value's own value().
    return value().value();
  }

  public String toString (){
    // The value is printed through valueAsString, not as the raw Value.
    return new StringBuffer("ReturnValueEvent: ").
                append(timestamp()).
                append(" ").
                append(depth()).
                append(" ").
                append(object()).
                append(" ").
                append(implementor()).
                append(" ").
                append(message()).
                append(" ").
                append(valueAsString()).toString();
  }

  public static void unregister(ReturnValueHandler h) {
    Registrar.unregister(h, _registry);

  }
}
