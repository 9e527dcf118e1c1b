/*
 * Marks the start of a thread at a timestamp; both fields are held by ThreadEvent. Its registry is
 * separate from StopThreadEvent's, so start and stop handlers register apart. deliver hands the
 * event to each interested StartThreadHandler.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JThread;
import torrerio.util.Registrar;

/** Thread Start Event
 */

public class StartThreadEvent extends ThreadEvent {

  public StartThreadEvent() {
    // The no-argument form gives a zero timestamp and a null thread.
    this(0, null);
  }

  public StartThreadEvent(long timestamp, JThread thread) {
    super(timestamp, thread);
  }

  public void deliver() {
    deliver(this);
  }

  public static void deliver(StartThreadEvent e) {
    // Before any registration the registry is null and nothing is delivered.
    if (_registry != null) {
      for (int i = 0; i < _registry.size(); i++) {
        StartThreadHandler h = (StartThreadHandler) _registry.elementAt(i);
        if (h.interestedIn(e)) {
          h.handle(e);
        }
      }
    }
  }

  /* Event type 'registration booth' */

  private static Vector _registry;

  public static void register(StartThreadHandler h) {
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(StartThreadHandler h) {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public String toString() {
    return new StringBuffer("StartThreadEvent: ").
               append(timestamp()).
               append(" ").
               append(thread()).
               toString();
  }

  public static void unregister(StartThreadHandler h) {
    Registrar.unregister(h, _registry);
  }
}
