/*
 * Adds a thread to a timestamped event; the no-argument constructor gives zero and null.
 */
package torrerio.event;

import torrerio.entities.JThread;

public abstract class ThreadEvent extends TimestampedEvent {

  private JThread _thread;

  public ThreadEvent() {
    this(0, null);
  }

  public ThreadEvent(long timestamp, JThread thread) {
    super(timestamp);
    _thread = thread;
  }

  public JThread thread() {
    return _thread;
  }
}
