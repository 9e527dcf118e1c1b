/*
 * Marks the end of a thread at a timestamp; both fields are held by ThreadEvent. Its registry is
 * separate from StartThreadEvent's. deliver hands the event to each StopThreadHandler whose
 * interestedIn accepts it.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JThread;
import torrerio.util.Registrar;

/** Thread Stop Event
 */

public class StopThreadEvent extends ThreadEvent {

  public StopThreadEvent() {
    this(0, null);
  }

  public StopThreadEvent(long timestamp, JThread thread) {
    super(timestamp, thread);
  }

  public void deliver() {
    deliver(this);
  }

  public static void deliver(StopThreadEvent e) {
    // The registry is null until the first register call, so events sent before then reach no one.
    if (_registry != null) {
      for (int i = 0; i < _registry.size(); i++) {
        StopThreadHandler h = (StopThreadHandler) _registry.elementAt(i);
        if (h.interestedIn(e)) {
          h.handle(e);
        }
      }
    }
  }

  /* Event type 'registration booth' */

  private static Vector _registry;

  public static void register(StopThreadHandler h) {
    // Keeps the vector Registrar returns, because the registry starts null.
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(StopThreadHandler h) {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public String toString() {
    return new StringBuffer("StopThreadEvent: ").
               append(timestamp()).
               append(" ").
               append(thread()).
               toString();
  }

  public static void unregister(StopThreadHandler h) {
    Registrar.unregister(h, _registry);
  }
}
