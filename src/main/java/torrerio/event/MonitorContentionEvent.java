package torrerio.event;

import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;

/** MonitorContentionEvent events are
 *  generated when a thread tries to enter a monitor region and is delayed
 *  because another thread already holds the monitor.
 *
 *  MonitorContentionEvent is an
 *  abstract class. */

public abstract class MonitorContentionEvent  implements Event {

  final JThread _thread;   // The thread that experienced the contention delay
  final JObject _monitor;  // The monitor 
  final long _contentionTime; // How long the thread was waiting to enter the monitor.  

  public MonitorContentionEvent(JThread thread, JObject monitor, long contentionTime) {

    _thread = thread;
    _monitor = monitor;
    _contentionTime = contentionTime;

  }

  public void deliver() {
    deliver(this);
  }

  /**
   * Bounds the loop by _numRegistered, not by _registry.size(), so that count must equal the
   * number of registered handlers. Unlike its sibling events, this registry is created eagerly and
   * never null.
   */
  public static void deliver(MonitorContentionEvent e) {

    for (int i=0; i < _numRegistered; i++) {
      MonitorContentionHandler h = (MonitorContentionHandler) _registry.elementAt(i);
      if (h.interestedIn(e)) {
        h.handle(e);
      }
    }
  }

  public long getContentionTime() {
    return _contentionTime;
  }

  public JObject monitor() { return _monitor; }

  /* Event type 'registration booth'. */  

  static final Vector _registry = new Vector();
  static int _numRegistered = 0;

  /**
   * The returned Vector is ignored. Handlers land in the final _registry only if Registrar adds
   * them to the Vector it is given.
   */
  public static void register(MonitorContentionHandler h) {
    _numRegistered++;
    Registrar.register(h, _registry);
  }

  public static boolean registered(MonitorContentionHandler h) {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public JThread thread() {
    return _thread;
  }

  public String toString() {
    return new StringBuffer("MonitorContentionEvent: ").
                           append(_thread).append(" ").
                           append(" ").
                           append(_contentionTime).
                           toString();
  }

  /**
   * Decrements the count that bounds delivery in deliver.
   */
  public static void unregister(MonitorContentionHandler h) {
    _numRegistered--;
    Registrar.unregister(h, _registry);
  }

  /**
   * Subclasses fix the answer; NotTracingMonitorContentionEvent always returns false.
   */
  public abstract boolean whileTracing();  // true if the event was delivered while tracing,
                                           // false if while not tracing.

}
