/*
 * Contention event reported while not tracing; it is delivered through MonitorContentionEvent's
 * registry.
 */
package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

public class NotTracingMonitorContentionEvent extends MonitorContentionEvent {

  public NotTracingMonitorContentionEvent(JThread thread, JObject monitor, long contentionTime) {
    super(thread, monitor, contentionTime);
  }

  public boolean whileTracing() {
    return false;
  }
}
